#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars onto the class path and makes R with Debian's aapt.
set -e
T=target; mkdir -p $T/classes $T/aar $T/generated-sources/r $T/classes/com/android/tools
S=""; P=""
for f in $T/aars/*.aar; do
  n=$(basename $f .aar); d=$T/aar/$n; mkdir -p $d; unzip -q -o $f -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $T/classes -x 'META-INF/*'
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages ${P#:}
cat > $T/classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=io.belnetia
P
