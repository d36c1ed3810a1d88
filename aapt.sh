# Unpacks the AARs that copy-dependencies put in target/aar and builds R and the resource apk with Debian's aapt.
set -e
mkdir -p target/r && cd target/aar
for a in *.aar; do
  unzip -qo "$a" -d "${a%.aar}"
  unzip -qo "${a%.aar}/classes.jar" -d ../classes
done
# aapt 1 knows no <id name="…"/>, which some AARs hold.
sed -i 's/<id name=/<item type="id" name=/' */res/values*/*.xml
aapt package -f -m --auto-add-overlay -M ../../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S ../../src/main/res $(printf -- '-S %s ' */res) -A ../../src/main/assets -J ../r -F ../res.apk \
  --extra-packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' */AndroidManifest.xml | paste -sd:)
