#!/bin/sh
# Compiles src/main/res with the AARs' res folders into R classes and target/resources.ap_ (Debian's aapt),
# and tells Robolectric where the manifest, the resource apk and the assets are.
set -e
cd "$(dirname "$0")"
root=$(cd .. && pwd)
res=""
# androidx core is there for Fresco's classes only; its resources would clash with support-compat's
for d in ../aars/target/aar/u/*/res; do [ -d "$d" ] && [ "$d" != ../aars/target/aar/u/androidx-core/res ] && res="$res -S $d"; done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools "$root/src/main/assets"
# --extra-packages: the libraries' own R classes (their jars carry none) and every R package the code names
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --extra-packages android.support.v7.appcompat:android.support.v7.cardview:android.support.coordinatorlayout:android.support.design:com.facebook.drawee:com.google.android.exoplayer2.core:com.google.android.exoplayer2.ui:android.support.percent:com.google.android.gms.base:com.google.android.gms.common:com.google.android.gms.maps:android.support.v7.recyclerview:android.support.compat:android.support.mediacompat:android.support.transition:com.ralvavan.afdptemplatemodule:com.ralvavan.afdptemplatenextgen.activities:com.ralvavan.dp.kiosksearch.controller.content:com.ralvavan.dp.openbook.reader:com.ralvavan.dp.reader:com.ralvavan.facebookanalyticslibrary:com.ralvavan.framework:com.ralvavan.googleanalyticslibrary:com.ralvavan.kiosk:com.ralvavan.library.tincanlibrary:com.ralvavan.localytics:com.ralvavan.stitch.domain:com.ralvavan.stitch.presentation:com.ralvavan.stitch.presentation.videoinbanner:com.ralvavan.utils.web:com.ralvavan.utils.widgets.video:com.ralvavan.xitianalyticslibrary:com.zaltero.sdk \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" $res \
  -A "$root/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/target/resources.ap_
android_merged_assets=$root/src/main/assets
P
