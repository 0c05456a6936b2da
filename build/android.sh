#!/usr/bin/env bash
# Build step for what Maven can't do for an Android app: puts each unpacked AAR's classes on the
# class path, makes R.java and the resource package with aapt (-I the framework's resources),
# tells Robolectric where they are, and builds the native mp4encoder stand-in.
set -euo pipefail
framework_res=$1
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
mkdir -p "$target/classes/com/android/tools" "$target/test-classes" "$target/generated-sources/r" "$target/native"

for aar in "$target"/aar/*.aar "$target"/aar-test/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || unzip -qo "$aar" 'classes.jar' 'AndroidManifest.xml' 'res/*' -d "$dir" 2>/dev/null || true
done

res_args=(-S "$base/src/main/res")
packages=()
for dir in "$target"/aar/*/; do
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x "META-INF/*" 2>&1 | grep -v "caution: excluded" || true
  # androidx and easypermissions resources clash with the support library's; none of their R is used
  case "$(basename "$dir")" in
    androidx.*|pub.devrel.*) continue;;
  esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
for dir in "$target"/aar-test/*/; do
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/test-classes" -x 'META-INF/*' 2>&1 | grep -v "caution: excluded" || true
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$base/src/main/assets" \
  -I "$framework_res" -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.belveza.yeeplane
PROPS

java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$target/native/libmp4encoder.so" "$base/stubs/mp4encoder/mp4encoder.c"
