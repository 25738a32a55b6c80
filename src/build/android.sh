#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources): unpacks the AARs and puts their classes in
# target/classes, compiles the Android resources with Debian's aapt into R.java and
# target/resources.ap_, builds native-lib for this machine into target/native, and copies the ad
# server stand-in's answers to target/adserver, the folder that gets served.
# Arguments: the folder of copied AARs, framework-res.apk, the JDK home.
set -euo pipefail
aars=$1; framework=$2; jdk=$3
t=target; u=$t/aar; l=$t/lstar
rm -rf "$u" "$l"; mkdir -p "$u" "$l/res/values" $t/classes $t/generated-sources/r $t/native
res=()
for a in "$aars"/*.aar; do
  d=$u/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $t/classes; fi
  done
  if [ -d "$d/res" ]; then
    # aapt v1 does not know the <id name="x"/> shorthand.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
done
# framework-res.apk is API 29, and androidx.core uses android:attr/lStar (API 31).
echo '<manifest package="android"/>' > $l/AndroidManifest.xml
cat > $l/res/values/values.xml <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M $l/AndroidManifest.xml -S $l/res -F $l/lstar.apk
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I $l/lstar.apk -I "$framework" -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages androidx.activity:androidx.appcompat:androidx.appcompat.resources:androidx.cardview:androidx.core:androidx.customview.poolingcontainer:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.recyclerview:androidx.savedstate:androidx.startup:com.bumptech.glide
gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" src/main/jni/native-lib.c -o $t/native/libnative-lib.so
rm -rf $t/adserver; cp -r stubs/adserver $t/adserver
