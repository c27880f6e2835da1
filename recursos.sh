#!/bin/sh
# Makes R and the resource package with Debian's aapt: the app's resources and those of each aar
# dependency (whose classes.jar is unpacked into target/classes, or target/aar-clases for the aars
# only the tests use), and tells Robolectric where they are.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES="-S src/main/res"
PAQUETES=""
for AAR in $T/aar/*.aar; do
    D=$T/aar/$(basename $AAR .aar)
    rm -rf $D && mkdir -p $D && unzip -q -o $AAR -d $D
    for JAR in $D/classes.jar $D/libs/*.jar; do
        [ -f $JAR ] && unzip -q -o $JAR -d $T/classes
    done
    if [ -d $D/res ] && [ -n "$(ls $D/res)" ]; then
        RES="$RES -S $D/res"
        PAQUETES="$PAQUETES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $D/AndroidManifest.xml | head -1)"
    fi
done
for AAR in $T/aar-test/*.aar; do
    if [ ! -f $T/aar/$(basename $AAR) ]; then
        unzip -p $AAR classes.jar > $T/prueba.jar && unzip -q -o $T/prueba.jar -d $T/aar-clases
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    -F $T/resources.ap_ --extra-packages ${PAQUETES#:}
cat > $T/test-classes/com/android/tools/test_config.properties <<FIN
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.branenia.mastertrack
FIN
