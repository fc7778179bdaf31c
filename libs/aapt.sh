#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes into target/classes,
# compiles their resources and the app's with aapt2 and links them (the app's last: they win):
# R classes for the app and every library package, the resource package Robolectric loads, and
# Robolectric's test_config.properties. aapt2, not aapt v1: v1 puts every attr in type 0x01, so an
# attr id the code names (0x7f04..., pinned by a <public> in src/main/res/values) can't be kept.
set -e
cd "$(dirname "$0")"; R=$(cd .. && pwd)
T=target; G=$T/generated-sources/r; mkdir -p $T/aar $T/flat $G $T/robolectric/com/android/tools
for f in $T/aar-files/*.aar; do n=$(basename $f .aar); [ -d $T/aar/$n ] || unzip -qo $f -d $T/aar/$n; done
for j in $T/aar/*/classes.jar; do unzip -qo $j -d $T/classes -x "META-INF/*" || [ $? = 1 ]; done  # 1: a warning (sdp-android's jar is empty)
# Kotlin finds a library's top-level functions (extensions such as customView) through its
# META-INF/*.kotlin_module, so those stay.
for j in $T/aar/*/classes.jar; do unzip -qo $j 'META-INF/*.kotlin_module' -d $T/classes 2>/dev/null || true; done
S=""; P="cyou.joiplay.commons:cyou.joiplay.joipad"
for d in $T/aar/*/; do
  [ -d "$d/res" ] || continue
  z=$T/flat/$(basename $d).zip; [ -f $z ] || aapt2 compile --dir $d/res -o $z
  S="$S -R $z"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
aapt2 compile --dir $R/src/main/res -o $T/flat/app.zip
A=""; [ -d $R/src/main/assets ] && A="-A $R/src/main/assets"
aapt2 link --auto-add-overlay --manifest $R/src/main/AndroidManifest.xml $S -R $T/flat/app.zip $A \
  -I /usr/share/android-framework-res/framework-res.apk --java $G --extra-packages $P -o $T/resources.ap_
cat > $T/robolectric/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$R/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=cyou.joiplay.joiplay
EOP
