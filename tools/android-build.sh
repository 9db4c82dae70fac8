#!/bin/bash
# Unpacks the Android libraries (AAR, apklib) that Maven copied into target/, puts their classes on the class
# paths, and packages the app's and the libraries' resources with aapt into the resources apk Robolectric reads.
# The app's own R classes are committed; aapt's R.java is kept only for the libraries' packages.
set -e
T=${1:-target}
rm -rf "$T/aar" "$T/apklib" "$T/aapt" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/apklib" "$T/aapt/r" "$T/generated-sources/r" "$T/classes" "$T/test-classes"
RES=() PKGS=()
for f in "$T"/android-libs/*.aar; do
	d="$T/aar/$(basename "$f" .aar)"
	unzip -qo "$f" -d "$d"
	unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*' || [ $? = 11 ]
	if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
		RES+=(-S "$d/res")
		PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
	fi
done
for f in "$T"/android-test-libs/*.aar; do
	[ -f "$T/android-libs/$(basename "$f")" ] && continue
	d="$T/aar/test-$(basename "$f" .aar)"
	unzip -qo "$f" -d "$d"
	unzip -qo "$d/classes.jar" -d "$T/test-classes" -x 'META-INF/*' || [ $? = 11 ]
done
for f in "$T"/android-libs/*.apklib; do
	unzip -qo "$f" -d "$T/apklib"
	RES+=(-S "$T/apklib/res")
	PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/apklib/AndroidManifest.xml" | head -1)")
done
PKGS+=(com.etsy.android.grid)
[ -d src/main/assets ] && RES+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk -J "$T/aapt/r" \
	--extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F "$T/resources.ap_"
(cd "$T/aapt/r" && find . -name R.java ! -path ./com/calbedor/yinchuannews/R.java -exec cp --parents {} ../../generated-sources/r/ \;)
