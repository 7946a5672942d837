#!/usr/bin/env bash
# Generates the placeholder art and sounds under src/main/res:
#   drawable-nodpi/*.png  card faces, bases, backs, previews, table backgrounds, icon
#   raw-nodpi/*.png       frame, highlight, shadow
#   raw/*.wav             the seven game sounds
# Needs ImageMagick (convert) and sox. Deterministic: PNGs are written without
# time stamps or other metadata, and the tones are plain synthesised sines
# written without dither.
# Re-running overwrites the same files with the same bytes.
#
# Textures are square powers of two (256x256). Each image is one solid shape
# (a dark face: one on a dark card), placed where the game's texture coordinates read it:
#   face deck 0 (HD)        x 0-181, y 0-255
#   face deck 4 (dark)      x 0-181, y 0-255
#   face deck 1 (big print) x 0-151, y 0-213
#   face deck 2 (original)  x 0-137, y 68-255
# Backs fill x 0-181, y 0-255, which also covers the deck-2 region, so a back
# reads as solid colour under either geometry.
set -euo pipefail

cd "$(dirname "$0")/.."
RES=src/main/res
DRAW=$RES/drawable-nodpi
RAWPNG=$RES/raw-nodpi
RAW=$RES/raw
mkdir -p "$DRAW" "$RAWPNG" "$RAW"

export LC_ALL=C
# No time stamps or other text chunks, so the bytes depend only on the pixels.
PNGOPTS=(-strip -define png:exclude-chunks=date,time,tIME -define png:compression-level=9)

# hsl H(0-360) S(0-100) L(0-100) -> #RRGGBB
hsl() {
	awk -v h="$1" -v s="$2" -v l="$3" 'BEGIN {
		s /= 100; l /= 100
		c = (1 - (2*l - 1 < 0 ? 1 - 2*l : 2*l - 1)) * s
		hp = h / 60
		m2 = hp - 2 * int(hp / 2)
		x = c * (1 - (m2 - 1 < 0 ? 1 - m2 : m2 - 1))
		if (hp < 1)      { r = c; g = x; b = 0 }
		else if (hp < 2) { r = x; g = c; b = 0 }
		else if (hp < 3) { r = 0; g = c; b = x }
		else if (hp < 4) { r = 0; g = x; b = c }
		else if (hp < 5) { r = x; g = 0; b = c }
		else             { r = c; g = 0; b = x }
		m = l - c / 2
		printf "#%02X%02X%02X\n", int((r+m)*255 + 0.5), int((g+m)*255 + 0.5), int((b+m)*255 + 0.5)
	}'
}

# rect OUT SIZE COLOUR X0 Y0 X1 Y1 [BG]  - one filled rectangle on a square
# (transparent background unless BG is given). Colours with alpha use RGBA PNG,
# the rest an indexed PNG.
rect() {
	local out=$1 size=$2 colour=$3 x0=$4 y0=$5 x1=$6 y1=$7 bg=${8:-none}
	local fmt=PNG8
	case "$colour$bg" in *rgba*|*srgba*) fmt=PNG32 ;; esac
	convert -size "${size}x${size}" "xc:$bg" -fill "$colour" -stroke none \
		-draw "rectangle $x0,$y0 $x1,$y1" "${PNGOPTS[@]}" "$fmt:$out"
}

# solid OUT SIZE COLOUR - the whole square in one colour
solid() {
	convert -size "${2}x${2}" "xc:$3" "${PNGOPTS[@]}" "PNG8:$1"
}

# Card area per face deck: x0 y0 x1 y1
AREA_0="0 0 181 255"
AREA_1="0 0 151 213"
AREA_2="0 68 137 255"
AREA_BACK="0 0 181 255"

# ---- card faces: hue per suit, lightness stepping with rank ----
declare -A HUE=([s]=225 [c]=130 [d]=30 [h]=0)
declare -A SAT=([s]=70 [c]=70 [d]=95 [h]=85)
for deck in 0 1 2; do
	area_var=AREA_$deck
	for suit in s c d h; do
		for rank in $(seq 1 13); do
			light=$((16 + (rank - 1) * 5))   # 16% (ace) .. 76% (king)
			colour=$(hsl "${HUE[$suit]}" "${SAT[$suit]}" "$light")
			# shellcheck disable=SC2086
			rect "$DRAW/d${deck}${suit}$(printf %02d "$rank").png" 256 "$colour" ${!area_var}
		done
	done
done

# ---- dark faces (face deck 4): a dark card, the suit's hue inset, lighter with rank ----
for suit in s c d h; do
	for rank in $(seq 1 13); do
		colour=$(hsl "${HUE[$suit]}" "${SAT[$suit]}" $((28 + (rank - 1) * 4)))   # 28% .. 76%
		convert -size 256x256 xc:none -stroke none -fill "#1A1A1A" -draw "rectangle 0,0 181,255" \
			-fill "$colour" -draw "rectangle 24,32 157,223" "${PNGOPTS[@]}" "PNG8:$DRAW/d4${suit}$(printf %02d "$rank").png"
	done
done

# ---- face previews (one per face deck, in that deck's card area) ----
rect "$DRAW/d0face.png" 256 "#F2F2F2" $AREA_0
rect "$DRAW/d1face.png" 256 "#F2E6B3" $AREA_1
rect "$DRAW/d2face.png" 256 "#B3CCE6" $AREA_2
rect "$DRAW/d4face.png" 256 "#262626" $AREA_0

# ---- pile bases and ace-base suit markers (deck-2 geometry) ----
rect "$DRAW/base.png"    256 "#5A5A5A" $AREA_2
rect "$DRAW/baseyes.png" 256 "#2E8B3A" $AREA_2
rect "$DRAW/baseno.png"  256 "#A52A2A" $AREA_2
rect "$DRAW/basespade.png"   256 "$(hsl 225 40 35)" $AREA_2
rect "$DRAW/baseclub.png"    256 "$(hsl 130 40 35)" $AREA_2
rect "$DRAW/basediamond.png" 256 "$(hsl 30 50 40)" $AREA_2
rect "$DRAW/baseheart.png"   256 "$(hsl 0 50 40)" $AREA_2

# ---- card backs: each a distinct colour ----
rect "$DRAW/abackblue1.png" 256 "#1F3F99" $AREA_BACK
rect "$DRAW/abackblue2.png" 256 "#2F5FCC" $AREA_BACK
rect "$DRAW/abackblue3.png" 256 "#13266B" $AREA_BACK
rect "$DRAW/abackblue4.png" 256 "#4C7FE6" $AREA_BACK
rect "$DRAW/abackblue5.png" 256 "#3FA6B3" $AREA_BACK
rect "$DRAW/abackred1.png"  256 "#991F1F" $AREA_BACK
rect "$DRAW/abackred2.png"  256 "#CC2F2F" $AREA_BACK
rect "$DRAW/abackred3.png"  256 "#6B1313" $AREA_BACK
rect "$DRAW/abackred4.png"  256 "#E64C4C" $AREA_BACK
MIX=("#7A3FA6" "#3F8C5A" "#A6803F" "#A63F80" "#3F5AA6" "#6BA63F" "#A65A3F" "#3FA6A6")
for i in $(seq 1 8); do
	rect "$DRAW/aback_mix$i.png" 256 "${MIX[$((i - 1))]}" $AREA_BACK
done

# ---- table backgrounds 0-11: distinct solid colours ----
BG=("#1E5A2E" "#14402A" "#2E6B4A" "#1A3A5C" "#2A2A6B" "#4A2060"
    "#0F6B3A" "#5C1E1E" "#6B4A1E" "#3A3A3A" "#1E4A5C" "#5C3A2A")
for i in $(seq 0 11); do
	solid "$DRAW/background$i.png" 256 "${BG[$i]}"
done

# ---- download-deck samples ----
rect "$DRAW/deckprecioussample.png" 256 "#D4AF37" $AREA_0
rect "$DRAW/deckspacesample.png"    256 "#23234D" $AREA_0

# ---- options tab backgrounds: small, so they do not set the tab buttons' size ----
solid "$DRAW/options_tab_pressed.png"   8 "#3A6EA5"
solid "$DRAW/options_tab_unpressed.png" 8 "#303030"

# ---- launcher icon: a white card on green ----
rect "$DRAW/icon.png" 64 "#FFFFFF" 16 8 47 55 "#1E6B3A"

# ---- raw bitmaps ----
# frame: fallback custom back, a light rounded card in the deck-0 area
convert -size 256x256 xc:none -fill "#D9D9D9" -stroke none \
	-draw "roundrectangle 0,0 181,255 16,16" "${PNGOPTS[@]}" "PNG32:$RAWPNG/frame.png"
# highlight: x 0-205, full height; white, tinted in the game
rect "$RAWPNG/highlight.png" 256 "rgba(255,255,255,0.6)" 0 0 205 255
# shadow: deck-2 area, half-transparent black
rect "$RAWPNG/shadow.png" 256 "rgba(0,0,0,0.5)" $AREA_2

# ---- sounds: short sine tones, mono 22050 Hz 16-bit ----
tone() { # name seconds frequency
	sox -R -D -q -n -r 22050 -c 1 -b 16 -e signed-integer "$RAW/$1.wav" \
		synth "$2" sine "$3" vol 0.5 fade h 0.005 "$2" 0.03
}
tone deal     0.15 523
tone turncard 0.10 659
tone win      0.40 880
tone shuffle  0.25 392
tone bzzzt    0.30 147
tone base     0.15 784
tone flip     0.10 1047

echo "art written under $RES"
