#!/bin/bash
# Unpacks each AAR that Maven copied to target/aar, puts its classes into target/classes, and
# compiles src/main/res with the AARs' resources into target/resources.ap_, writing R.java for
# the app, for the code's other R packages and for every library package.
set -e
t=target
mkdir -p $t/classes $t/generated-sources/r
res="-S src/main/res" pkgs="com.torvovex.helper:com.common.cliplib:com.garnotia.coupon.lib:garrerio.res"
for f in $t/aar/*.aar; do
  a=${f%.aar}
  rm -rf $a && mkdir -p $a && unzip -qo $f -d $a
  [ -f $a/classes.jar ] && unzip -qo $a/classes.jar -d $t/classes
  if [ -d $a/res ] && [ -n "$(ls $a/res)" ]; then
    res="$res -S $a/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $a/AndroidManifest.xml)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages $pkgs \
  -J $t/generated-sources/r -F $t/resources.ap_
