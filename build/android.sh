#!/usr/bin/env bash
# Android build steps Maven has no plugin for, run by maven-antrun-plugin.
#   android.sh TARGET        unpack the libraries' AARs and apklib (classes, res, manifests)
#   android.sh TARGET aapt   compile src/main/res with the libraries' res into R.java and the resource apk
set -euo pipefail
T=$1; cd "$T/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# support and other libraries in sorted order, androidx last (its res must not shadow support's)
aars() { (cd "$T/libs" && find . -name '*.aar' | grep -v '^./androidx/' | sort; cd "$T/libs" && find . -name '*.aar' | grep '^./androidx/' | sort); }
dir_of() { echo "$T/aar/$(echo "${1#./}" | tr / _ | sed 's/\.aar$//')"; }

if [ "${2:-}" != aapt ]; then
  rm -rf "$T/aar" "$T/viewpagerindicator"; mkdir -p "$T/aar" "$T/classes" "$T/test-classes"
  : > "$T/manifests.txt.tmp"
  # androidx first, so that support's copies of the class names both hold win
  for a in $(aars | tac); do
    d=$(dir_of "$a"); unzip -qo "$T/libs/$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d "$T/classes" || [ $? = 11 ]; fi  # 11: an empty jar
    done
  done
  for a in $(aars); do printf '%s:' "$(dir_of "$a")/AndroidManifest.xml" >> "$T/manifests.txt.tmp"; done
  # Robolectric's own test-only AARs
  for a in $(cd "$T/test-libs" && find . -name '*.aar'); do
    unzip -qo "$T/test-libs/$a" classes.jar -d "$T/test-aar"; unzip -qo "$T/test-aar/classes.jar" -x 'META-INF/*' -d "$T/test-classes" || [ $? = 11 ]
  done
  # ViewPagerIndicator ships as an apklib: its sources are built with the app
  v=$(find "$T/libs" -name '*.apklib' | head -1); unzip -qo "$v" -d "$T/viewpagerindicator"; rm -rf "$T/viewpagerindicator/libs"
  # its private helper clashes with a protected method of the same name in android-all's LinearLayout
  sed -i 's/hasDividerBeforeChildAt/hasIcsDividerBeforeChildAt/g' "$T/viewpagerindicator/src/com/viewpagerindicator/IcsLinearLayout.java"
  printf '%s' "$T/viewpagerindicator/AndroidManifest.xml" >> "$T/manifests.txt.tmp"
  mv "$T/manifests.txt.tmp" "$T/manifests.txt"
  exit 0
fi

# enum/flag attrs that androidx defines again after support: support's definition is kept, androidx refers to it
python3 - "$T" <<'PY'
import sys, re, glob
ATTR = re.compile(r'<attr\s[^>/]*?name="([^"]+)"[^>/]*>((?:(?!</attr>).)*?)</attr>', re.S)
files = glob.glob(sys.argv[1] + '/aar/*/res/values/values.xml')
seen = {m.group(1) for f in files if '/androidx_' not in f for m in ATTR.finditer(open(f, encoding='utf-8').read())}
for f in (f for f in files if '/androidx_' in f):
    s = open(f, encoding='utf-8').read()
    s2 = ATTR.sub(lambda m: '<attr name="%s"/>' % m.group(1) if m.group(1) in seen and re.search('<(enum|flag) ', m.group(2)) else m.group(0), s)
    if s2 != s: open(f, 'w', encoding='utf-8').write(s2)
PY
pkgs=com.lordeza.infochannel:com.lordeza.portail
res=()
[ -d src/main/res ] && res+=(-S src/main/res)
for m in $(tr ':' ' ' < "$T/manifests.txt"); do
  d=$(dirname "$m"); [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)"
done
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "$pkgs" \
  -M "$T/AndroidManifest.xml" "${res[@]}" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
