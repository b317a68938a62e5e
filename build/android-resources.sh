#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin copied the
# AAR files to target/aar/{main,test}/. It
#   1. unzips each AAR, then its classes.jar (+ libs/*.jar) into target/classes (main AARs) or
#      target/test-classes (test AARs), where javac, kotlinc and surefire all look;
#   2. links src/main/res + every main AAR's res/ with Debian's aapt (v1) into target/app.ap_
#      (resources.arsc + binary manifest) and writes R.java for com.example.app and, with the same
#      ids, for every AAR's package (the AARs' classes.jar hold no R classes);
#   3. writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
# Needs: apt-get install -y --no-install-recommends aapt android-framework-res unzip
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
# The sources that compile: target/src links every file of src/main/java but those the pom's
# app.excluded list names (the arguments here), which the later work shrinks to nothing.
rm -rf "$T/src" && mkdir -p "$T/src"
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \)) | sed 's|^\./||' | sort > "$T/src.all"
printf '%s\n' "$@" | sed '/^$/d' | sort > "$T/src.excluded"
comm -23 "$T/src.all" "$T/src.excluded" | while read -r f; do
  mkdir -p "$T/src/$(dirname "$f")" && ln -s "$PWD/src/main/java/$f" "$T/src/$f"
done
PKG=com.dornevia.dua
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "aapt, unzip or $FRAMEWORK_RES missing; install them with:" >&2
  echo "  apt-get update && apt-get install -y --no-install-recommends aapt android-framework-res unzip" >&2
  exit 1
fi

res=(-S src/main/res)   # the app's resources first: the first -S wins
pkgs=(com.dornevia.falcon com.dornevia.widexui)
for kind in main test; do
  out=$T/classes
  if [ "$kind" = test ]; then out=$T/test-classes; fi
  mkdir -p "$out"
  for aar in "$T/aar/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    case $(basename "$d") in com.android.support.*|android.arch.*) continue ;; esac # classes only (glide)
    if [ "$kind" = main ]; then
      if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
      if [ -n "$p" ]; then pkgs+=("$p"); fi
    fi
  done
done

gen=$T/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$gen" --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -F "$T/app.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=$PKG
PROPS

# The native engine's stand-in (stubs/native), built for this machine; surefire loads it from target/native.
if ls stubs/native/*.c >/dev/null 2>&1; then
  jh=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  mkdir -p "$T/native"
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$T/native/libgptoolboxjni.so" stubs/native/*.c -lm
fi
