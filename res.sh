#!/usr/bin/env bash
# Unpacks the AAR libraries, then compiles the app's resources with theirs: R classes and the resource APK for Robolectric.
set -e
cd "$(dirname "$0")"
t=target; mkdir -p $t/generated-sources/r $t/classes/com/android/tools
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar); rm -rf "$d"; mkdir -p "$d" && (cd "$d" && jar xf "$OLDPWD/$a")
  [ -f "$d/classes.jar" ] && (cd $t/classes && jar xf "$OLDPWD/$d/classes.jar")
done
# aapt reads the older form of the libraries' values: <item type="id"> for <id>, android: attrs without format, each attr once a styleable
python3 - $t/aar/*/res/values*/values*.xml <<'PY'
import re, sys
for p in sys.argv[1:]:
    s = open(p, encoding="utf-8").read()
    s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
    s = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', s)
    s = re.sub(r"\s*<attr name=\"android:lStar\"\s*/>", "", s)  # newer than the framework that aapt reads
    def once(m):
        seen = set()
        return re.sub(r'\s*<attr name="([^"]+)"\s*/>', lambda a: "" if a.group(1) in seen or seen.add(a.group(1)) else a.group(0), m.group(0))
    s = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', once, s, flags=re.S)
    open(p, "w", encoding="utf-8").write(s)
PY
args=(); pk=()
for d in $t/aar/*/; do
  [ -d "$d/res" ] || continue
  args+=(-S "$d/res"); pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pk[*]}"):com.hyphenate.easeui:com.solnevik.im:com.solnevik.nui:com.bigkoo.pickerview:com.zhihu.matisse" -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.solnevik.icloser
P
