#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes into target/classes,
# mends the three things Debian's aapt (v1) can't read in their resources, and runs aapt over the
# app's resources and theirs: R classes for the app and every library package, the resource
# package Robolectric loads, and Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")"; R=$(cd .. && pwd)
T=target; G=$T/generated-sources/r; mkdir -p $T/aar $G $T/robolectric/com/android/tools
for f in $T/aar-files/*.aar; do n=$(basename $f .aar); [ -d $T/aar/$n ] || unzip -qo $f -d $T/aar/$n; done
for j in $T/aar/*/classes.jar; do unzip -qo $j -d $T/classes -x "META-INF/*" || [ $? = 1 ]; done  # 1: a warning (sdp-android's jar is empty)
# Kotlin finds a library's top-level functions (extensions such as customView) through its
# META-INF/*.kotlin_module, so those stay.
for j in $T/aar/*/classes.jar; do unzip -qo $j 'META-INF/*.kotlin_module' -d $T/classes 2>/dev/null || true; done
S=""; P="cyou.joiplay.commons:cyou.joiplay.joipad"
for d in $T/aar/*/; do
  [ -d "$d/res" ] || continue
  [ -f $d/.fixed ] || {
    [ -f $d/res/values/values.xml ] && sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[a-z|]*" name="android:#<attr name="android:#g' $d/res/values/values.xml
    [ -d $d/res/layout ] && sed -i 's#="@id/#="@+id/#g' $d/res/layout/*.xml
    touch $d/.fixed; }
  S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
A=""; [ -d $R/src/main/assets ] && A="-A $R/src/main/assets"
aapt package -f -m --auto-add-overlay -M $R/src/main/AndroidManifest.xml -S $R/src/main/res $S $A \
  -I /usr/share/android-framework-res/framework-res.apk -J $G --extra-packages $P -F $T/resources.ap_
cat > $T/robolectric/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$R/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=cyou.joiplay.joiplay
EOP
