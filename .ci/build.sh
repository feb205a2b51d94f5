#!/usr/bin/env bash
# Called by Maven in generate-sources: makes R with aapt, tells Robolectric where the
# resources are, and unpacks the support library's AARs (Maven puts no AAR on a class path).
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=${1:-$base/target}
mkdir -p "$t/generated-sources/r" "$t/classes/com/android/tools"
aapt package -f -m -J "$t/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
# the app's own Manifest.java holds the permission class that aapt would write a second time
rm -f "$t/generated-sources/r/com/alvivia/edu345/os/Manifest.java"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.alvivia.edu345.os
PROPS
unjar() { unzip -qo "$1" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]; }
for f in "$t"/aars/*; do
    case "$f" in
        *.monitor-*.aar) unzip -qo -p "$f" classes.jar > "$t/monitor-classes.jar" ;;
        *.espresso-*) ;;
        *.aar) unzip -qo -p "$f" classes.jar > "$t/aar-classes.jar" && unjar "$t/aar-classes.jar" "$t/classes" ;;
        *.jar) unjar "$f" "$t/classes" ;;
    esac
done
