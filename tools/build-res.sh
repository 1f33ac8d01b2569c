#!/usr/bin/env bash
# Android part of the Maven build, run by exec-maven-plugin in generate-sources, after
# maven-dependency-plugin has copied every AAR to target/aars/{main,test}/<groupId>.<artifactId>-<version>.aar
#
#  1. unpack each AAR next to it; jetify the ones that still use android.support.* (what
#     android.enableJetifier=true does in Gradle); rewrite the few resource constructs old
#     aapt rejects; extract classes.jar (+ libs/*.jar) into target/classes (main scope) or
#     target/test-classes (test scope) so kotlinc, javac and surefire see them;
#  2. Debian's aapt (v1) compiles src/main/res plus every main AAR's res/ (as overlays)
#     against the API-29 framework-res.apk into target/resources.ap_, the app's R.java and
#     the full symbol table target/R.txt;
#  3. writes R.java for every library package whose AAR has a non-empty R.txt (the symbols of
#     that R.txt with the ids of the apk: androidx.appcompat.R, com.google.android.material.R,
#     ...), and compiles all R classes straight into target/classes (kotlinc then reads them
#     as binaries instead of parsing R.java sources);
#  4. writes target/test-classes/com/android/tools/test_config.properties for Robolectric's
#     binary resources mode (the keys Robolectric 4.18.1's DefaultManifestFactory reads:
#     android_merged_manifest, android_resource_apk, android_custom_package).
#
# usage: build-res.sh <project.basedir> <project.build.directory> <java.home> [<jetifier class path>]
set -euo pipefail

BASEDIR=$(cd "${1:?project basedir}" && pwd)
BUILD=$(mkdir -p "${2:?build directory}" && cd "$2" && pwd)
JDK=${3:-${JAVA_HOME:-}}
JETIFIER_CP=${4:-}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
AARS=$BUILD/aars
GEN=$BUILD/generated-sources/r
CLASSES=$BUILD/classes
TEST_CLASSES=$BUILD/test-classes

if [ -n "$JDK" ] && [ -x "$JDK/bin/javac" ]; then JAVA=$JDK/bin/java; JAVAC=$JDK/bin/javac; JAR=$JDK/bin/jar
else JAVA=java; JAVAC=javac; JAR=jar; fi

if ! command -v "$AAPT" >/dev/null 2>&1 || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "build-res.sh: needs Debian's aapt and framework-res.apk:  apt-get install aapt android-framework-res" >&2
  exit 1
fi
mkdir -p "$CLASSES" "$TEST_CLASSES" "$GEN"
t0=$(date +%s%N); lap() { local t=$(date +%s%N); times+=("$1 $(( (t - t0) / 1000000 ))ms"); t0=$t; }; times=()

extract() { # <zip> <dest dir>    (unzip is much faster than starting a JVM per archive)
  if command -v unzip >/dev/null 2>&1; then unzip -qo "$1" -d "$2"; else (cd "$2" && "$JAR" xf "$1"); fi
}

# Resources are nowadays written for aapt2; rewrite what old aapt rejects into the aapt-1
# equivalent (same meaning):
#  <id name="x"/>                       -> <item type="id" name="x"/>
#     ("Found tag id where item is expected": lifecycle 2.3, savedstate 1.1, ...)
#  <attr format="f" name="android:x"/>  -> <attr name="android:x"/>   (inside declare-styleable)
#     ("Attribute "android:x" has already been defined": constraintlayout 2.x)
#  ="@id/x" (forward reference)         -> ="@+id/x"
#     ("No resource found that matches the given name": material 1.4 layouts, ...)
sanitize_res() { # <res dir>
  find "$1" -path '*/values*' -name '*.xml' -exec sed -E -i \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]+)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
  find "$1" -name '*.xml' ! -path '*/values*' ! -path '*/raw*' -exec sed -i \
    -e 's#="@id/#="@+id/#g' {} +
}

# An AAR from outside androidx / material / the support library that still refers to
# android.support.* needs jetifying (e.g. io.github.scwang90:refresh-layout-kernel).
needs_jetifier() { # <aar file>
  case $(basename "$1") in androidx.*|com.google.android.material.*|com.android.support.*) return 1 ;; esac
  local t=$AARS/.probe rc=1
  rm -rf "$t" && mkdir -p "$t/classes" && extract "$1" "$t"
  [ -f "$t/classes.jar" ] && extract "$t/classes.jar" "$t/classes"
  if grep -r -a -q -l 'android/support/' "$t/classes" ||
     grep -r -a -q -l '<android\.support\.' "$t/AndroidManifest.xml" "$t/res" 2>/dev/null; then rc=0; fi
  rm -rf "$t"
  return $rc
}

# --- 1. AARs ---------------------------------------------------------------------------
to_jetify=()
for f in "$AARS"/main/*.aar "$AARS"/test/*.aar; do
  [ -f "$f" ] || continue
  [ -d "${f%.aar}" ] && continue                   # already unpacked by an earlier build
  if needs_jetifier "$f"; then to_jetify+=("$f"); fi
done
if [ ${#to_jetify[@]} -gt 0 ]; then
  [ -n "$JETIFIER_CP" ] || { echo "build-res.sh: jetifier class path missing" >&2; exit 1; }
  args=()
  for f in "${to_jetify[@]}"; do mv "$f" "$f.orig"; args+=("$f.orig" "$f"); done
  echo "build-res.sh: jetifying ${to_jetify[*]##*/}"
  "$JAVA" -cp "$JETIFIER_CP" "$BASEDIR/tools/Jetify.java" "${args[@]}"
  for f in "${to_jetify[@]}"; do rm -f "$f.orig"; done
fi

lap jetify
for scope in main test; do
  dest=$CLASSES; [ "$scope" = test ] && dest=$TEST_CLASSES
  for f in "$AARS/$scope"/*.aar; do
    [ -f "$f" ] || continue
    aar=${f%.aar}
    if [ ! -d "$aar" ]; then
      mkdir -p "$aar.tmp" && extract "$f" "$aar.tmp"
      [ -d "$aar.tmp/res" ] && sanitize_res "$aar.tmp/res"
      mv "$aar.tmp" "$aar"
      if [ "$scope" = test ] && [ -n "$(ls -A "$aar/res" 2>/dev/null)" ]; then
        echo "build-res.sh: note: test-scope $(basename "$f") has res/, left out of aapt" >&2
      fi
    fi
    [ -f "$aar/classes.jar" ] && extract "$aar/classes.jar" "$dest"
    for lib in "$aar"/libs/*.jar; do [ -f "$lib" ] && extract "$lib" "$dest"; done
  done
  rm -f "$dest/module-info.class" "$dest/META-INF/MANIFEST.MF"
done

lap unpack
# --- 2. aapt ---------------------------------------------------------------------------
app_pkg=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)
res_args=()
if [ -d "$APP_RES" ]; then
  rm -rf "$BUILD/aapt-app-res" && cp -r "$APP_RES" "$BUILD/aapt-app-res"
  sanitize_res "$BUILD/aapt-app-res"
  res_args+=(-S "$BUILD/aapt-app-res")           # first -S wins over the later overlays
fi
for aar in "$AARS"/main/*/; do
  [ -d "${aar}res" ] && res_args+=(-S "${aar}res")
done
assets=()
[ -d "$APP_ASSETS" ] && assets=(-A "$APP_ASSETS")

rm -rf "$GEN" && mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  --extra-packages com.gardalix.payutil \
  -M "$MANIFEST" "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  --output-text-symbols "$BUILD" \
  -F "$BUILD/resources.ap_"
lap aapt

# --- 3. R classes ----------------------------------------------------------------------
# Library R classes (androidx.appcompat.R, ...): the symbols listed in the library's own
# R.txt, with the final ids from the app's R.txt -- what AGP does, and ~10x less code
# than aapt --extra-packages (which copies every symbol into every package).
libs=0
for aar in "$AARS"/main/*/; do
  [ -s "${aar}R.txt" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "${aar}AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ] || continue
  out=$GEN/${pkg//.//}/R.java
  [ -f "$out" ] && continue                          # two AARs, one package
  mkdir -p "$(dirname "$out")"
  awk 'NR == FNR { want[$2 " " $3] = 1; next }
       ($2 " " $3) in want { print; found[$2 " " $3] = 1 }
       END { for (k in want) if (!(k in found)) print "missing " k > "/dev/stderr" }' \
      "${aar}R.txt" "$BUILD/R.txt" 2> "$BUILD/r-missing.txt" |
  awk -v pkg="$pkg" '
    { cls = $2; name = $3
      if ($1 == "int[]") { v = $0; sub(/^[^{]*/, "", v); d = "public static final int[] " name " = " v ";" }
      else d = "public static final int " name " = " $4 ";"
      if (!(cls in body)) order[++n] = cls
      body[cls] = body[cls] "    " d "\n" }
    END { print "package " pkg ";\npublic final class R {\n  private R() {}"
          for (i = 1; i <= n; i++) { c = order[i]; print "  public static final class " c " {\n    private " c "() {}"; printf "%s", body[c]; print "  }" }
          print "}" }' > "$out"
  # (symbols of older dependency versions, e.g. appcompat drawables gone by 1.3: left out, as AGP does)
  [ -s "$BUILD/r-missing.txt" ] && mv "$BUILD/r-missing.txt" "$BUILD/r-missing-$pkg.txt"
  libs=$((libs + 1))
done
find "$GEN" -name R.java > "$BUILD/r-sources.txt"
"$JAVAC" -nowarn -encoding UTF-8 -implicit:none -d "$CLASSES" @"$BUILD/r-sources.txt"
lap javac-R
# --- 4. Robolectric build-system API config --------------------------------------------
mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$BUILD/resources.ap_
android_custom_package=$app_pkg
EOF
echo "build-res.sh: R for $app_pkg + $libs library packages, $(( ${#res_args[@]} / 2 )) res dirs -> $BUILD/resources.ap_ (${times[*]})"
