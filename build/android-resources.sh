#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar (main and test), puts their classes into
# target/classes and target/test-classes, and links their resources with src/main/res into the
# resource package Robolectric loads (target/resources.ap_) and the R classes of the app, of
# tamtamlib, of applib and of each AAR (target/generated-sources/r).
set -e
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt2 > /dev/null || [ ! -f $FRAMEWORK ]; then
	apt-get update && apt-get install -y aapt android-framework-res
fi
T=${TARGET:-target}
rm -rf $T/aar/unpacked $T/aar/flat $T/generated-sources/r
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar/flat
links=()
packages=com.ixvino.android.tamtamlib:com.ixvino.android.applib
for kind in main test; do
	out=$T/classes
	[ $kind = test ] && out=$T/test-classes
	for aar in $(find $T/aar/$kind -name '*.aar' | sort); do
		name=$(basename $aar .aar)
		dir=$T/aar/unpacked/$name
		mkdir -p $dir
		unzip -qo $aar -d $dir
		[ -f $dir/classes.jar ] && unzip -qo $dir/classes.jar -d $out
		if [ $kind = main ] && [ -n "$(ls -A $dir/res 2> /dev/null)" ]; then
			aapt2 compile --dir $dir/res -o $T/aar/flat/$name.flata
			links+=(-R $T/aar/flat/$name.flata)
			packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml | head -1)
		fi
	done
done
aapt2 compile --dir src/main/res -o $T/aar/flat/app.flata
# The app's resources come last, so they win over the libraries'.
aapt2 link -o $T/resources.ap_ --manifest src/main/AndroidManifest.xml -I $FRAMEWORK \
	--java $T/generated-sources/r --auto-add-overlay -A src/main/assets \
	--extra-packages $packages "${links[@]}" -R $T/aar/flat/app.flata
