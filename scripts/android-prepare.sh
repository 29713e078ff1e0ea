#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has copied
# every AAR dependency to target/aar/. Needs: unzip, aapt, android-framework-res (scripts/setup-tools.sh).
#  1. unpacks each AAR; its classes.jar (+ libs/*.jar) goes into target/classes, so kotlinc, javac
#     and surefire all see it (Maven itself never puts an AAR on a class path);
#  2. adapts AAR resources written for aapt2 so that Debian's aapt (v1, framework-res API 29) links them;
#  3. links app + library resources into target/resources.apk and the app's R.java, plus a small
#     R class for every library package;
#  4. writes Robolectric's com/android/tools/test_config.properties (binary resources mode);
#  5. copies src/main/java and stubs/ into target/src, the compiled source root, leaving out the
#     paths named in $1 (the pom's excluded.sources: parts not in the build yet).
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/src" && mkdir -p "$T/src"
cp -r src/main/java/. "$T/src/"; [ -d stubs ] && cp -r stubs/. "$T/src/"
for x in ${1:-}; do rm -rf "$T/src/$x"; done
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
pkg_of() { grep -o -m1 'package="[^"]*"' "$1" | cut -d'"' -f2; }
APP_PKG=$(pkg_of src/main/AndroidManifest.xml)
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

fix_res() {   # $1 = unpacked res/ of one AAR
  rm -rf "$1"/*-v3[0-9]*          # API 30+ qualified resources (values-v31...) need a newer framework
  find "$1" -path '*/values*/*.xml' -exec sed -i \
    -e 's#<id name="\([^"]*\)" */>#<item type="id" name="\1"/>#g' \
    -e '/<attr [^>]*name="android:/s/ format="[^"]*"//' \
    -e '/<attr name="android:lStar"\/>/d' \
    -e 's#<dimen name="\([^"]*\)">\([-0-9.]*%p\{0,1\}\)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#' {} +
  if grep -qs '<macro ' "$1/values/values.xml"; then   # aapt2 <macro> (material >= 1.8): expand
    sed -n 's#^ *<macro name="\([^"]*\)">\([^<]*\)</macro>.*#s|@macro/\1\\([^A-Za-z0-9_.]\\)|\2\\1|g#p' \
      "$1/values/values.xml" > "$1/../macros.sed"
    find "$1" -name '*.xml' -exec sed -i -e '/<macro /d' -f "$1/../macros.sed" -f "$1/../macros.sed" {} +
  fi
  # aapt v1 wants @+id/ at the first use of an id (aapt2 allows forward @id/ references)
  find "$1" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
}

res=(); pkgs=()
for aar in "$T"/aar/*.aar; do
  d=${aar%.aar}
  if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do   # keep META-INF: kotlinc needs *.kotlin_module
      [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
    done
    [ -d "$d/res" ] && fix_res "$d/res"
    touch "$d/.done"
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then pkgs+=("$(pkg_of "$d/AndroidManifest.xml")"); fi
done

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
# the first -S wins on duplicates: the app's res/ comes first
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.apk"

# One full R (the app's), its nested classes made non-final; each library package gets a tiny R
# whose nested classes extend the app's, so library bytecode (getstatic lib/R$id.x) finds the ids.
APP_R=$T/generated-sources/r/${APP_PKG//.//}/R.java
sed -i 's/public static final class /public static class /' "$APP_R"
types=$(sed -n 's/^    public static class \([a-z_]*\) {/\1/p' "$APP_R")
for pkg in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  [ "$pkg" = "$APP_PKG" ] && continue
  mkdir -p "$T/generated-sources/r/${pkg//.//}"
  { echo "package $pkg;"; echo "public final class R {"
    for t in $types; do
      extra=""
      # android:lStar (API 31) was dropped from core's ColorStateListItem (framework-res 29 lacks
      # it); core >= 1.7 reads that index on SDK >= 31: alias it to the item's own app:lStar.
      if [ "$t" = styleable ] && grep -q 'int ColorStateListItem_lStar ' "$APP_R"; then
        extra=" public static final int ColorStateListItem_android_lStar = ColorStateListItem_lStar; "
      fi
      echo "  public static final class $t extends $APP_PKG.R.$t {$extra}"
    done
    echo "}"; } > "$T/generated-sources/r/${pkg//.//}/R.java"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=$APP_PKG
PROPS
