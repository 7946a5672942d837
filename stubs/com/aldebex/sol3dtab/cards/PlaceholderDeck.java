// Stand-in for the deck server's content: a placeholder deck in the format Images reads. Each
// of the 55 files is a solid-colour PNG (faces one colour, backs another) encrypted with the
// app's own key (Images.prepareKey) and the "AES" transformation Images decrypts with;
// manifest.txt lists each name=size.
package com.aldebex.sol3dtab.cards;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import host.LocalServer;

public final class PlaceholderDeck {
    private PlaceholderDeck() {}

    /** Puts the deck under /android/<deck>/ on the server: manifest.txt and the 55 .e files. */
    public static void serve(LocalServer server, String deck) throws Exception {
        for (Map.Entry<String, byte[]> file : files(Color.YELLOW, Color.MAGENTA).entrySet()) {
            server.put("/android/" + deck + "/" + file.getKey(), file.getValue());
        }
    }

    /** The deck's 55 .e files, faces in one colour and backs in another, then manifest.txt. */
    public static Map<String, byte[]> files(int faceColour, int backColour) throws Exception {
        Images.prepareKey();
        final Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Images.yourKey.getEncoded(), "AES"));
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final StringBuilder manifest = new StringBuilder();
        final String[] names = new String[55];
        names[0] = "face.e";
        names[1] = "back.e";
        names[2] = "backopt.e";
        for (int i = 0; i < Deck.cardsInDeck; i++) {
            names[3 + i] = String.format(Locale.ENGLISH, "%c%02d.e", "scdh".charAt(i / 13), i % 13 + 1);
        }
        for (final String name : names) {
            final Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(name.startsWith("back") ? backColour : faceColour);
            final ByteArrayOutputStream png = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
            final byte[] file = cipher.doFinal(png.toByteArray());
            files.put(name, file);
            manifest.append(name).append('=').append(file.length).append('\n');
        }
        files.put("manifest.txt", manifest.toString().getBytes(StandardCharsets.UTF_8));
        return files;
    }
}
