#!/usr/bin/env bash
# Run by Maven (generate-sources) from the project's root, after the AARs are copied to target/aar.
# Puts each AAR's classes on the class paths (test-only AARs on the test one), then packages
# src/main/res with every AAR's res through Debian's aapt: R classes for each library package and
# target/resources.ap_, the apk that Robolectric reads.
set -euo pipefail
t=target
rm -rf $t/aar-x $t/generated-sources/r
mkdir -p $t/aar-x $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
res=()
pkgs=()
for aar in $t/aar/*/*.aar; do
  x=$t/aar-x/$(basename "$aar" .aar)
  dest=$t/classes
  [[ $aar == $t/aar/test/* ]] && dest=$t/test-classes
  unzip -qo "$aar" -d "$x"
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $dest
  done
  if [ -d "$x/res" ]; then
    # aapt v1 knows neither aapt2's <id name="x"/> shorthand nor API 31's android:lStar.
    find "$x/res" -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)" */>#<item name="\1" type="id"/>#g' -e '/android:lStar/d' {} +
    res+=(-S "$x/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
done
# Their signatures and manifests would claim the class folders; the .kotlin_module files must stay.
rm -f $t/classes/META-INF/{MANIFEST.MF,*.SF,*.RSA} $t/test-classes/META-INF/{MANIFEST.MF,*.SF,*.RSA}
extra=$(printf '%s\n' "${pkgs[@]}" | grep . | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
# The app's own R stays in src/main/java with the ids it was given (res/values/public.xml keeps them).
rm $t/generated-sources/r/app/talvirex/gie/R.java
echo "android_resource_apk=$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
