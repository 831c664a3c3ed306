#!/usr/bin/env bash
# Run by Maven: AAR classes onto the class paths, resources linked by aapt, R and stubs/ compiled.
set -e
t=target
rm -rf $t/lib $t/r
mkdir -p $t/lib $t/r $t/classes $t/test-classes/com/android/tools
for aar in $t/aar/*/*.aar; do
  d=$t/lib/$(basename $aar .aar); out=$t/classes
  [[ $aar == */test/* ]] && out=$t/test-classes
  unzip -qo $aar -d $d
  for jar in $d/classes.jar $d/libs/*.jar; do [ -f $jar ] && unzip -qo $jar -d $out; done
  [ -n "$(ls $d/res 2>/dev/null)" ] || continue
  # what aapt v1 and the API 29 framework do not know:
  rm -rf $d/res/*-v3? $d/res/*-v4?
  find $d/res -path '*/values*' -name '*.xml' -exec sed -i -E -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
  find $d/res -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res+=(-S $d/res); pkgs+=$(sed -n 's/.*package="\([^"]*\)".*/:\1/p' $d/AndroidManifest.xml)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -J $t/r \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${pkgs#:} -F $t/resources.ap_
javac -nowarn -d $t/classes $(find $t/r -name R.java)
javac -nowarn -cp $t/classes -d $t/test-classes $(find stubs -name '*.java')
printf '%s\n' android_resource_apk=$t/resources.ap_ android_merged_manifest=src/main/AndroidManifest.xml \
  android_merged_assets=src/main/assets android_custom_package=com.dorrerex.fbbrowser > $t/test-classes/com/android/tools/test_config.properties
