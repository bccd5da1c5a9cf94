#!/usr/bin/env bash
# Android resource + AAR step for the Maven build (run by exec-maven-plugin at generate-sources).
#   usage: tools/android-res.sh <basedir> <build-dir>
# Needs Debian's aapt and unzip (apt-get install -y aapt unzip), and a JDK (java, jar) on the PATH.
# Set ANDROID_FRAMEWORK_RES to use another framework-res.apk as aapt's -I.
# Input : <build-dir>/aars/{main,test}/*.aar  (copied there by maven-dependency-plugin copy-dependencies)
# Output: <build-dir>/classes       <- classes.jar + libs/*.jar of compile/runtime AARs
#         <build-dir>/test-classes  <- classes.jar + libs/*.jar of test-scope AARs (androidx.test:monitor)
#         <build-dir>/generated-sources/r/**/R.java   (app R + one small R per AAR package)
#         <build-dir>/android/resources.ap_            (binary resources for Robolectric)
#         <build-dir>/generated-test-resources/android/com/android/tools/test_config.properties
set -euo pipefail
BASE=$(cd "${1:?basedir}" && pwd)
OUT=$(mkdir -p "${2:?build dir}" && cd "$2" && pwd)
# Framework resources for aapt -I. Default: API 34's AndroidManifest.xml + resources.arsc, which
# maven-dependency-plugin unpacked from org.robolectric:android-all:14-robolectric-10818077 into
# <build-dir>/android/framework; zipped here into an apk that aapt1 reads (it can't parse API 35's,
# the one in android-all 15, nor the jar itself; Debian's framework-res.apk is API 29, too old).
FW_DIR=$OUT/android/framework
if [ -z "${ANDROID_FRAMEWORK_RES:-}" ] && [ -f "$FW_DIR/resources.arsc" ]; then
  FRAMEWORK_RES=$OUT/android/framework-res.apk
  if [ ! -f "$FRAMEWORK_RES" ] || [ "$FW_DIR/resources.arsc" -nt "$FRAMEWORK_RES" ]; then
    rm -f "$FRAMEWORK_RES"
    jar --create --no-manifest --no-compress --file "$FRAMEWORK_RES" -C "$FW_DIR" AndroidManifest.xml -C "$FW_DIR" resources.arsc
  fi
else
  FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
fi
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found" >&2; exit 1; }

# aapt1 rejects a reference to an id declared (@+id) later in the same file, which aapt2 accepts:
# declare every id a res folder mentions in one values file of its own.
declare_ids() {  # <res-dir> <values-file>
  local ids
  ids=$(grep -rhoE '@\+?id/[A-Za-z0-9_.]+' --include='*.xml' "$1" 2>/dev/null | sed 's#.*id/##' | sort -u || true)
  mkdir -p "$(dirname "$2")"
  { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
    for i in $ids; do echo "  <item type=\"id\" name=\"$i\"/>"; done
    echo '</resources>'; } > "$2"
}

# 1. unzip each AAR copied by maven-dependency-plugin (target/aars/{main,test}/*.aar) into a
#    folder of its own, make its res/ readable by aapt1 (tools/AarResFix.java), and put its
#    classes.jar (and libs/*.jar) on the class path by unzipping them into the output dirs, which
#    Maven already puts first on every compile and test class path. Redone only when an AAR changed.
unpack_aars() {  # <aar-dir> <classes-dest>
  local root=$1 dest=$2 a d j stamp=$1/.unpacked
  [ -d "$root" ] || return 0
  if [ -f "$stamp" ] && [ -z "$(find "$root" -maxdepth 1 -name '*.aar' -newer "$stamp" -print -quit)" ]; then
    return 0
  fi
  local res_dirs=()
  for a in "$root"/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$a" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'assets/*' -d "$d" 2>/dev/null || true
    if [ -d "$d/res" ]; then res_dirs+=("$d/res"); declare_ids "$d/res" "$d/res/values/zz-declared-ids.xml"; fi
  done
  if [ ${#res_dirs[@]} -gt 0 ]; then java "$TOOLS/AarResFix.java" "${res_dirs[@]}"; fi
  mkdir -p "$dest"
  for j in "$root"/*/classes.jar "$root"/*/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -d "$dest"
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
  touch "$stamp"
}
TOOLS=$(cd "$(dirname "$0")" && pwd)
unpack_aars "$OUT/aars/main" "$OUT/classes"
unpack_aars "$OUT/aars/test" "$OUT/test-classes"

# 2. aapt: app res first (it wins), then every AAR's res, linked into one resources.ap_ and one
#    R.java in the app's package. Skipped when nothing changed since the last run, so that javac
#    and kotlinc see unchanged R sources.
app_pkg=$(tr '\n' ' ' < "$MANIFEST" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
R_DIR=$OUT/generated-sources/r
APK=$OUT/android/resources.ap_
if [ -f "$APK" ] && [ -d "$R_DIR" ] && [ -z "$(find "$APP_RES" "$MANIFEST" "$0" "$OUT"/aars/*/.unpacked \
      $( [ -d "$ASSETS" ] && echo "$ASSETS" ) -newer "$APK" -print -quit 2>/dev/null)" ]; then
  echo "android-res: resources up to date"
else
  declare_ids "$APP_RES" "$OUT/android/app-ids/values/ids.xml"
  res_args=(-S "$APP_RES" -S "$OUT/android/app-ids")
  pkgs=()
  for d in "$OUT"/aars/main/*/ "$OUT"/aars/test/*/; do
    [ -d "$d" ] || continue
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "${d%/}/res"); fi
    if [ -f "$d/AndroidManifest.xml" ]; then
      p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
      [ -n "$p" ] && [ "$p" != "$app_pkg" ] && pkgs+=("$p")
    fi
  done
  asset_args=()
  [ -d "$ASSETS" ] && asset_args=(-A "$ASSETS")
  if compgen -G "$OUT/aars/main/*/assets" >/dev/null; then  # aapt takes one -A: merge, app wins
    rm -rf "$OUT/android/assets"; mkdir -p "$OUT/android/assets"
    for d in "$OUT"/aars/main/*/assets "$ASSETS"; do [ -d "$d" ] && cp -r "$d/." "$OUT/android/assets/"; done
    asset_args=(-A "$OUT/android/assets")
  fi

  rm -rf "$R_DIR"
  mkdir -p "$R_DIR" "$OUT/android"
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$MANIFEST" -I "$FRAMEWORK_RES" "${res_args[@]}" "${asset_args[@]}" \
    -J "$R_DIR" -F "$APK.tmp"
  mv -f "$APK.tmp" "$APK"
  # the app's sources hold their own Manifest class (its custom permission): keep theirs
  app_src_dir=$BASE/src/main/java/${app_pkg//.//}
  [ -f "$app_src_dir/Manifest.java" ] && rm -f "$R_DIR/${app_pkg//.//}/Manifest.java"

  # Each AAR's code reads its own R (androidx.appcompat.R$attr ...), left out of its classes.jar.
  # aapt's --extra-packages would write a full copy of the app's R per package (2.5 MB each with
  # material); instead the app's R classes are made non-final and every library package gets an
  # R whose inner classes extend them: the JVM finds a static field in a superclass.
  app_r=$R_DIR/${app_pkg//.//}/R.java
  sed -i 's/^\(    public static\) final \(class [A-Za-z0-9_]* {\)/\1 \2/' "$app_r"
  inner=$(sed -n 's/^    public static class \([A-Za-z0-9_]*\) {/\1/p' "$app_r")
  for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
    mkdir -p "$R_DIR/${p//.//}"
    { echo "package $p;"; echo "public final class R {"
      for c in $inner; do echo "  public static final class $c extends $app_pkg.R.$c {}"; done
      echo "}"; } > "$R_DIR/${p//.//}/R.java"
  done
fi

# 3. tell Robolectric (binary resources) where the resources are.
cfg=$OUT/generated-test-resources/android/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_merged_assets=$( [ -d "$OUT/android/assets" ] && echo "$OUT/android/assets" || echo "$ASSETS" )
android_resource_apk=$OUT/android/resources.ap_
android_custom_package=$app_pkg
PROPS
