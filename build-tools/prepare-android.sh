#!/usr/bin/env bash
# Android part of the Maven build, run by maven-antrun-plugin in generate-sources (see pom.xml).
# No Android SDK, no Gradle: Debian's aapt (package `aapt`) + android-framework-res (API 29) + unzip.
#  1. unzip every AAR dependency into target/aars/<name>/, expand its classes.jar and libs/*.jar
#     into target/classes (on every compile and test class path);
#  2. merge the libraries' res/ into target/merged-res, rewriting the five aapt2-era forms aapt 10
#     rejects and leaving out the -v31 and newer folders;
#  3. build the one-attribute `android` stub declaring attr lStar (API 31) for androidx.core;
#  4. one aapt call: R sources for the app (com.thefeenclasses.app) and every AAR package with a
#     non-empty R.txt, and target/resources.ap_ (resources + manifest + assets);
#  5. javac the R sources straight into target/classes;
#  6. write com/android/tools/test_config.properties (Robolectric binary resources) into
#     target/test-classes.
# Usage: prepare-android.sh <basedir> <build dir> <file listing the AAR paths, one a line> <app package>
set -euo pipefail

BASE=$1
TARGET=$2
AARLIST=$3
APP_PACKAGE=$4

FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
for tool in aapt unzip perl; do
  command -v "$tool" >/dev/null || { echo "prepare-android: '$tool' not found (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "prepare-android: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }

JAVAC=javac
if [ -n "${JAVA_HOME:-}" ] && [ -x "$JAVA_HOME/bin/javac" ]; then JAVAC=$JAVA_HOME/bin/javac; fi

AARS=$TARGET/aars
CLASSES=$TARGET/classes
TEST_CLASSES=$TARGET/test-classes
MERGED=$TARGET/merged-res
mkdir -p "$AARS" "$CLASSES" "$TEST_CLASSES" "$TARGET/tmp"

# ---- 1. AARs -----------------------------------------------------------------------------------
extra_packages=()
lib_res_dirs=()
while IFS= read -r aar; do
  [ -n "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$AARS/$name
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    touch "$dir/.unpacked"
  fi
  if [ ! -f "$CLASSES/.aar-$name" ]; then
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$CLASSES"
    if [ -d "$dir/libs" ]; then
      for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$CLASSES"; done
    fi
    touch "$CLASSES/.aar-$name"
  fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && extra_packages+=("$pkg")
  fi
  [ -d "$dir/res" ] && lib_res_dirs+=("$name")
done < "$AARLIST"

# ---- 2. merged library resources -------------------------------------------------------------
rm -rf "$MERGED"; mkdir -p "$MERGED"
for name in "${lib_res_dirs[@]}"; do
  for sub in "$AARS/$name"/res/*/; do
    [ -d "$sub" ] || continue
    folder=$(basename "$sub")
    # API 29 framework: leave out -v31 and newer folders (dynamic colour, v31 splash style).
    if [[ "$folder" =~ -v(3[1-9]|[4-9][0-9])$ ]]; then continue; fi
    mkdir -p "$MERGED/$folder"
    for f in "$sub"*; do
      [ -f "$f" ] || continue
      base=$(basename "$f")
      # values files are named alike in every library (values.xml, values-v21.xml...)
      if [[ "$folder" == values* ]]; then base="$name-$base"; fi
      cp "$f" "$MERGED/$folder/$base"
    done
  done
done
# The five aapt2-era forms aapt 10 rejects, rewritten with the same meaning.
# Material macros (<macro name="X">?attr/Y</macro>) are collected first, then each @macro/X is
# replaced by its body and the macro lines are dropped.
find "$MERGED" -name '*.xml' -print0 | xargs -0 -r perl -0777 -ne '
  while (m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}gs) { print "$1\t$2\n"; }' > "$TARGET/res-macros.tsv"
export MACROS=$TARGET/res-macros.tsv
find "$MERGED" -name '*.xml' -print0 | xargs -0 -r perl -0777 -i -pe '
  BEGIN {
    our %macro;
    local $/ = "\n";
    open my $h, "<", $ENV{MACROS} or die "macros: $!";
    while (<$h>) { chomp; my ($k, $v) = split /\t/, $_, 2; $macro{$k} = $v; }
    close $h;
  }
  s{[ \t]*<macro\s+name="[^"]+"\s*>.*?</macro>[ \t]*\n?}{}gs;
  s{\@macro/([A-Za-z0-9_.]+)}{exists $macro{$1} ? $macro{$1} : "\@macro/$1"}ge;
  s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
  s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
  s{(<attr\s+name="android:[^"]+")\s+format="[^"]*"}{$1}g;
  s{<attr\s+format="[^"]*"\s+(name="android:[^"]+")}{<attr $1}g;
  s{<dimen(\s+name="[^"]+")\s*>([^<]*%)</dimen>}{<item type="dimen"$1>$2</item>}g;
  s{="\@id/}{="\@+id/}g;
'

# ---- 3. lStar stub -----------------------------------------------------------------------------
STUB=$TARGET/lstar-stub
if [ ! -f "$STUB/lstar.apk" ]; then
  rm -rf "$STUB"; mkdir -p "$STUB/res/values"
  cat > "$STUB/AndroidManifest.xml" <<'XML'
<?xml version="1.0" encoding="utf-8"?>
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
  cat > "$STUB/res/values/attrs.xml" <<'XML'
<?xml version="1.0" encoding="utf-8"?>
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
  aapt package -f -x -M "$STUB/AndroidManifest.xml" -S "$STUB/res" -F "$STUB/lstar.apk"
fi

# ---- 4. aapt -----------------------------------------------------------------------------------
GEN=$TARGET/generated-r
rm -rf "$GEN"; mkdir -p "$GEN"
args=(package -f -m --non-constant-id --auto-add-overlay
      -M "$BASE/src/main/AndroidManifest.xml")
[ -d "$BASE/src/main/res" ] && args+=(-S "$BASE/src/main/res")
args+=(-S "$MERGED" -I "$FRAMEWORK" -I "$STUB/lstar.apk" -J "$GEN" -F "$TARGET/resources.ap_")
[ -d "$BASE/src/main/assets" ] && args+=(-A "$BASE/src/main/assets")
if [ ${#extra_packages[@]} -gt 0 ]; then
  args+=(--extra-packages "$(printf '%s\n' "${extra_packages[@]}" | sort -u | paste -sd: -)")
fi
# The lStar stub makes aapt warn once per use of attr 0x01010647 ("ResourceType W ..."): harmless,
# filtered out; everything else aapt says is shown, and its exit status is kept.
status=0
aapt "${args[@]}" > "$TARGET/aapt.log" 2>&1 || status=$?
grep -v -e 'ResourceType W .*0x01010647' -e 'ResourceType W .*entry count inconsistent' "$TARGET/aapt.log" >&2 || true
[ "$status" -eq 0 ] || { echo "prepare-android: aapt failed ($status), see above / $TARGET/aapt.log" >&2; exit "$status"; }

# ---- 5. R classes ------------------------------------------------------------------------------
find "$GEN" -name '*.java' | sort > "$TARGET/r-sources.txt"
stamp=$( (cat "$TARGET/r-sources.txt"; xargs cat < "$TARGET/r-sources.txt") | md5sum | cut -d' ' -f1)
if [ ! -f "$CLASSES/.r-stamp" ] || [ "$(cat "$CLASSES/.r-stamp")" != "$stamp" ]; then
  "$JAVAC" --release 17 -nowarn -encoding UTF-8 -d "$CLASSES" @"$TARGET/r-sources.txt"
  echo "$stamp" > "$CLASSES/.r-stamp"
fi

# ---- 6. Robolectric test config ----------------------------------------------------------------
mkdir -p "$TEST_CLASSES/com/android/tools"
{
  echo "android_merged_manifest=$BASE/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$TARGET/resources.ap_"
  [ -d "$BASE/src/main/assets" ] && echo "android_merged_assets=$BASE/src/main/assets"
  echo "android_custom_package=$APP_PACKAGE"
} > "$TEST_CLASSES/com/android/tools/test_config.properties"
