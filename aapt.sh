#!/bin/bash
# Unpacks the AARs that Maven copied (their classes onto the class paths) and links the app's
# resources with theirs through Debian's aapt: R classes in target/gen, binary resources in target/app.ap_.
set -e
cd "$(dirname "$0")"
res=() paquetes=
for aar in target/dependency/*/*.aar; do
	d=target/aar/$(basename "$aar" .aar)
	mkdir -p "$d"
	unzip -qo "$aar" -d "$d"
	case $aar in */test/*) clases=target/test-classes;; *) clases=target/classes;; esac
	[ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $clases
	[ -d "$d/res" ] && res+=(-S "$d/res")
	[ -s "$d/R.txt" ] && paquetes=$paquetes:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
done
mkdir -p target/gen
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	--extra-packages "${paquetes#:}" -I /usr/share/android-framework-res/framework-res.apk -J target/gen -F target/app.ap_
