#!/usr/bin/env bash
# Build step run by Maven (initialize): unpacks the AARs, puts their classes on the class path, compiles
# the app's res with every AAR's res into R (app and AAR packages) and target/resources.apk, and
# points Robolectric at them through test_config.properties.
set -e
framework_res=$1
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res="-S src/main/res"
pkgs=""
for f in $t/aar-files/*.aar; do
    a=$t/aars/$(basename $f .aar)
    mkdir -p $a && unzip -qo $f -d $a
    [ -f $a/classes.jar ] && unzip -qo $a/classes.jar -d $t/classes -x 'META-INF/*'
    [ -d $a/res ] && res="$res -S $a/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $a/AndroidManifest.xml | head -1)
    pkgs="$pkgs${pkgs:+:}$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res -I "$framework_res" \
    -J $t/generated-sources/r --extra-packages "$pkgs" -F $t/resources.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.pelravel.password\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.apk" > $t/test-classes/com/android/tools/test_config.properties
