// Stand-in for the deck server's content: a placeholder deck in the format Images reads. Each
// of the 55 files is a solid-colour PNG encrypted with the app's own key (Images.prepareKey) and
// the "AES" transformation Images decrypts with; manifest.txt lists each name=size.
package com.aldebex.sol3dtab.cards;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import host.LocalServer;

public final class PlaceholderDeck {
    private PlaceholderDeck() {}

    /** Puts the deck under /android/<deck>/ on the server: manifest.txt and the 55 .e files. */
    public static void serve(LocalServer server, String deck) throws Exception {
        Images.prepareKey();
        final Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Images.yourKey.getEncoded(), "AES"));
        final StringBuilder manifest = new StringBuilder();
        final String[] names = new String[55];
        names[0] = "face.e";
        names[1] = "back.e";
        names[2] = "backopt.e";
        for (int i = 0; i < 52; i++) {
            names[3 + i] = String.format(Locale.ENGLISH, "%c%02d.e", "scdh".charAt(i / 13), i % 13 + 1);
        }
        for (int i = 0; i < names.length; i++) {
            final Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(Color.HSVToColor(new float[] {i * 6.5f, 0.8f, 0.9f}));
            final ByteArrayOutputStream png = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
            final byte[] file = cipher.doFinal(png.toByteArray());
            server.put("/android/" + deck + "/" + names[i], file);
            manifest.append(names[i]).append('=').append(file.length).append('\n');
        }
        server.put("/android/" + deck + "/manifest.txt", manifest.toString().getBytes(StandardCharsets.UTF_8));
    }
}
