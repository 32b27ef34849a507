#!/usr/bin/env bash
# Makes R.java with Debian's aapt for the app, for com.syrino.millionairemob (the bindings read
# both) and for each AAR whose code reads its own R, all with the same ids, and writes the
# resource apk that Robolectric loads. Run from the project's folder: aapt.sh GEN_DIR APK
set -euo pipefail
gen=$1; apk=$2
aars=android-libs/target/aars
res=(-S src/main/res)
pkgs=com.syrino.millionairemob
for d in "$aars"/*/; do
  if [ -d "$d/res" ]; then
    # This aapt knows <item type="id">, not the newer <id> tag.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" -M src/main/AndroidManifest.xml \
  "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$apk"
