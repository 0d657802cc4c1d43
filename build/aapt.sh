#!/usr/bin/env bash
# Puts the classes of each unpacked AAR on the class path (target/classes) and builds R and the
# resources package with Debian's aapt from the app's res and every AAR's res.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
if [ ! -e $t/aars/.unpacked ]; then
    for aar in $t/aar-files/*.aar $t/aar-files/test/*.aar; do
        dir=$t/aars/$(basename "$aar" .aar)
        [[ $aar == */test/* ]] && dir=$t/test-aars/$(basename "$aar" .aar)
        mkdir -p "$dir" && unzip -o -q "$aar" -d "$dir"
    done
    for jar in $t/aars/*/classes.jar $t/aars/*/libs/*.jar; do
        [ -e "$jar" ] && unzip -o -q "$jar" -d $t/classes
    done
    touch $t/aars/.unpacked
fi
# The first -S wins, so libraries come after the app, dependents before what they build on.
s=com.android.support
first="$s.design $s.appcompat-v7 $s.recyclerview-v7 $s.cardview-v7 $s.coordinatorlayout $s.transition
       $s.support-media-compat com.facebook.android.facebook-share com.facebook.android.facebook-common
       com.facebook.android.facebook-core com.mixpanel.android.mixpanel-android"
res=(-S src/main/res)
packages=()
add() {
    [ -d "$t/aars/$1/res" ] || return 0
    res+=(-S "$t/aars/$1/res")
    packages+=("$(grep -o 'package="[^"]*"' "$t/aars/$1/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
}
for a in $first; do add "$a"; done
for d in $t/aars/*/; do
    a=$(basename "$d")
    [[ " $(echo $first) $s.support-compat " == *" $a "* ]] || add "$a"
done
add $s.support-compat
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.dalvotor.event
PROPS
