#!/usr/bin/env bash
# Android group, run by Maven in generate-sources after the AARs are copied into target/aar:
# puts each AAR's classes.jar on the class path (target/classes) and compiles the app's res/ with the AARs' res/
# into com.alnenex.R (plus each AAR package's R) and the resource package Robolectric reads.
# Usage: scripts/android-res.sh FRAMEWORK_RES_APK
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/generated-sources/aapt" "$T/android"
res=() pkgs=()
for a in "$T"/aar/*.aar; do
	d="${a%.aar}/"
	[ "$d" -nt "$a" ] || { rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "../$(basename "$a")"); }
	for j in "$d"classes.jar "$d"libs/*.jar; do
		[ -f "$j" ] && (cd "$T/classes" && jar xf "$OLDPWD/$j" && rm -rf META-INF)
	done
	if [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ]; then
		res+=(-S "$d"res)
		pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)")
	fi
done
# Robolectric's own AARs (androidx.test) go on the test class path only.
mkdir -p "$T/aar-test-classes"
for a in "$T"/aar-test/*.aar; do
	[ -f "$a" ] || continue
	d="${a%.aar}/"
	[ "$d" -nt "$a" ] || { rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "../$(basename "$a")"); }
	[ -f "$d"classes.jar ] && (cd "$T/aar-test-classes" && jar xf "$OLDPWD/$d"classes.jar && rm -rf META-INF)
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
	-I "$1" -J "$T/generated-sources/aapt" ${extra:+--extra-packages "$extra"} \
	-F "$T/android/resources.ap_"
