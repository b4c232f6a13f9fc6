#!/usr/bin/env bash
# The resource step (generate-sources): unpacks the AARs' classes into target/classes, runs aapt 1 over the app's
# res and the AARs' res (R with final ids, the libraries' R, the resource apk) and writes Robolectric's test_config.
#   resources.sh BUILD_DIR FRAMEWORK_RES_APK
set -euo pipefail
build=$1; framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
aars="$build/aar"
mkdir -p "$aars" "$build/classes" "$build/generated-sources/r"
res_dirs=(); packages=()
IFS=: read -ra files < "$build/aars.txt" || true
for aar in "${files[@]}"; do
  name=$(basename "$aar" .aar)
  dir="$aars/$name"
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # aapt 1 reads no AAPT2-era syntax: <id name=".."/>, formats on android: attrs in styleables, @id before @+id
      find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
  fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$build/classes" -x 'META-INF/*' 2>/dev/null || true
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$build/classes" -x 'META-INF/*' 2>/dev/null || true; done
  if [ -d "$dir/res" ]; then res_dirs+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
# test-only AARs (androidx.test's): their classes go to the test class path alone
IFS=: read -ra test_files < "$build/test-aars.txt" || true
mkdir -p "$build/test-classes"
for aar in "${test_files[@]}"; do
  case ":${files[*]}:" in *"$aar"*) continue ;; esac
  unzip -q -o "$aar" classes.jar -d "$aars/test" && unzip -q -o "$aars/test/classes.jar" -d "$build/test-classes" -x 'META-INF/*' 2>/dev/null || true
done
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$root/src/main/res" "${res_dirs[@]}" -J "$build/generated-sources/r" --extra-packages "$extra" \
  -F "$build/resources.ap_"
config="$build/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_custom_package=alvilin.online.prolauncher
PROPS
