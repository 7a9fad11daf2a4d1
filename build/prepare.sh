#!/bin/bash
# Build step (run by Maven in generate-sources): unpacks the AAR libraries, puts their classes on the
# class path, makes R for the app and each AAR with one aapt run, and packs the resources Robolectric reads.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r $T/aar-x
RES=(-S src/main/res)
PKGS=com.dravivia.ezpano
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "../../../$aar")
    [ -f "$d/classes.jar" ] && (cd $T/classes && jar xf "../../$d/classes.jar")
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  "${RES[@]}" "${ASSETS[@]}" --extra-packages "$PKGS" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/vpai.ap_

# Native stand-ins: each stubs/native/<name>.c becomes target/native/lib<name>.so (found through java.library.path);
# those that include FFmpeg's headers link Debian's FFmpeg libraries.
JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p $T/native
for c in stubs/native/*.c; do
  [ -f "$c" ] || continue
  so=$T/native/lib$(basename "$c" .c).so
  [ "$so" -nt "$c" ] && [ -z "$(find stubs/native -name '*.h' -newer "$so")" ] && continue
  libs=()
  grep -q '#include <libav' "$c" && libs=(-lavformat -lavcodec -lswscale -lswresample -lavutil)
  gcc -shared -fPIC -O1 -I"$JH/include" -I"$JH/include/linux" -o "$so" "$c" "${libs[@]}"
done

# FFmpeg's own libraries come from Debian's libav*-dev packages (lib<name>.so in the multiarch dir):
# linked into target/native for the classes that System.loadLibrary them by name.
MA=/usr/lib/$(gcc -print-multiarch)
for l in avutil swresample swscale avcodec avformat avfilter avdevice; do
  if [ -e "$MA/lib$l.so" ]; then ln -sf "$MA/lib$l.so" $T/native/lib$l.so; fi
done
