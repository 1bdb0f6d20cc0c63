#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here. The AARs copied to target/aars are exploded,
# their resources are linked with the app's by Debian's aapt against framework-res.apk (R for the app
# and every library package, and the resources APK), their classes are unpacked into target/classes,
# and Robolectric's test_config.properties points at the linked resources.
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")" && pwd)
# Dependents before their dependencies: aapt takes the first match of a resource.
ORDER="ratingdialog material-dialogs material glide gifdecoder numberprogressbar preference appcompat
 appcompat-resources fragment activity viewpager2 recyclerview swiperefreshlayout cardview coordinatorlayout
 constraintlayout drawerlayout transition dynamicanimation viewpager customview loader cursoradapter
 vectordrawable-animated vectordrawable interpolator lifecycle-runtime lifecycle-viewmodel
 lifecycle-viewmodel-savedstate lifecycle-livedata-core savedstate core-runtime multidex
 exifinterface tracing annotation-experimental versionedparcelable core play-services-tasks play-services-basement"

rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes/META-INF" "$T/test-libs/com/android/tools"
res=() packages=()
for n in $ORDER; do
  d=$T/aar/$n
  unzip -qo "$T/aars/$n.aar" -d "$d"
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ]; then
    # aapt v1 reads neither these aapt2 forms nor the API 30+ folders (framework-res.apk is API 29).
    find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
    find "$d/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
      -e 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
  [ "$n" = ratingdialog ] && continue   # its classes need the androidx names: pom.xml's jarjar step
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qqo "$jar" -x 'META-INF/*' -d "$T/classes" 2>/dev/null
    # Kotlin finds a library's extension functions through its module file, kept under a name of its own.
    for m in $(unzip -Z1 "$jar" 'META-INF/*.kotlin_module' 2>/dev/null); do
      unzip -p "$jar" "$m" > "$T/classes/META-INF/$n-$(basename "$m")"
    done
  done
done

aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$T/resources.ap_"

unzip -qo "$T/test-aars/monitor.aar" classes.jar -d "$T/aar/monitor"
unzip -qo "$T/aar/monitor/classes.jar" -x 'META-INF/*' -d "$T/test-libs"
cat > "$T/test-libs/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=app.jaltevel.football
PROPS
