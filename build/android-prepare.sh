#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has copied
# every AAR of the build into target/aar-files/{main,test}/. It
#  1. unzips each AAR into target/aar/<name>/ and puts its classes.jar (+ libs/*.jar) onto the class
#     path: main AARs into target/classes, test-only AARs into target/test-classes;
#  2. runs Debian's aapt over the app's res/ and every AAR's res/ to generate R.java for the app
#     package and, with the same ids, for every AAR package that has resources (--extra-packages),
#     plus target/resources.ap_ (binary manifest + resources.arsc) for Robolectric;
#  3. writes target/AndroidManifest.xml: the app's manifest plus the <activity> entries of the
#     test-only AARs (ui-test-manifest's ComponentActivity, androidx.test.core's activities), the
#     part of AGP's manifest merge that Robolectric needs. Main AARs' providers are not merged.
# usage: android-prepare.sh <build-dir> <manifest> <res-dir> <assets-dir> <package>
set -euo pipefail
build=$1 manifest=$2 appres=$3 assets=$4 package=$5
# EXTRA_R_PACKAGES: the project's own packages that get an R with the app's ids
EXTRA_R_PACKAGES=${EXTRA_R_PACKAGES:-renrevik.common.basic}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "$tool missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$build/aar"
mkdir -p "$build/aar" "$build/classes" "$build/test-classes"
resargs=(); pkgs=()
for scope in main test; do
  [ -d "$build/aar-files/$scope" ] || continue
  dest=$build/classes; [ $scope = test ] && dest=$build/test-classes
  for aar in "$build/aar-files/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=$build/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qqo "$j" -d "$dest"; fi
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt (v1) predates the <id name="x"/> shorthand that aapt2-built AARs use
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      resargs+=(-S "$d/res")
      pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
      if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
    fi
  done
done

# aapt links against framework-res.apk of API 29: drop references to newer android: attributes
# (e.g. android:lStar, API 31) from the AARs' resources, or aapt stops.
known=$build/aar/.framework-attrs
aapt dump resources "$framework" | grep -oE 'android:attr/[A-Za-z0-9_]+' | sed 's#android:attr/##' | sort -u > "$known"
resdirs=(); for ((i=1; i<${#resargs[@]}; i+=2)); do resdirs+=("${resargs[i]}"); done
if [ ${#resdirs[@]} -gt 0 ]; then
  for a in $(grep -rhoE '(<attr name="android:|[[:space:]]android:)[A-Za-z0-9_]+' "${resdirs[@]}" | sed -E 's/.*android://' | sort -u | comm -23 - "$known"); do
    echo "android-prepare: dropping android:$a (not in $(basename "$framework"))"
    grep -rlE "android:$a\b" "${resdirs[@]}" | xargs -r sed -i -E "/<attr name=\"android:$a\"[^>]*\/>/d; s/[[:space:]]android:$a=\"[^\"]*\"//g"
  done
fi

if [ ! -f "$manifest" ]; then
  echo "android-prepare: WARNING $manifest missing, using a placeholder manifest for package $package" >&2
  manifest=$build/AndroidManifest-placeholder.xml
  printf '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="%s">\n    <application>\n    </application>\n</manifest>\n' "$package" > "$manifest"
fi
appresargs=(); [ -d "$appres" ] && appresargs=(-S "$appres")

# test manifest = app manifest + <application> children of test-only AAR manifests
merged=$build/AndroidManifest.xml
extra_entries=$(for m in "$build"/aar/*/AndroidManifest.xml; do
  n=$(basename "$(dirname "$m")").aar
  [ -f "$build/aar-files/test/$n" ] && grep -q '<activity' "$m" || continue
  sed -n '/<application[^/]*>/,/<\/application>/p' "$m" | sed '1d;$d'
done)
awk -v extra="$extra_entries" '/<\/application>/ && !done { print extra; done=1 } { print }' "$manifest" > "$merged"

gen=$build/generated-sources/aapt
rm -rf "$gen"; mkdir -p "$gen"
extra=$(printf '%s\n' "${pkgs[@]}" $EXTRA_R_PACKAGES | sort -u | paste -sd: -)
assetargs=(); [ -d "$assets" ] && assetargs=(-A "$assets")
aapt package -f -m --auto-add-overlay \
  -M "$merged" "${appresargs[@]}" "${resargs[@]}" "${assetargs[@]}" \
  -I "$framework" -J "$gen" ${extra:+--extra-packages "$extra"} \
  -F "$build/resources.ap_"
echo "android-prepare: $(ls "$build/aar" | wc -l) AARs, $(find "$gen" -name R.java | wc -l) R classes, $build/resources.ap_"
