#!/usr/bin/env bash
# Builds and tests the app.
set -e
apt-get update
apt-get install -y aapt
npm ci
m=src/main
t=target
l=$t/target/dependency
c=node_modules/@capacitor/android/capacitor/$m
mkdir -p $t/c/com/android/tools
while IFS=: read g a v p; do echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>${p:-aar}</type></dependency>"; done >$t/d <<L
androidx.appcompat:appcompat:1.6.1
androidx.core:core:1.12.0
androidx.activity:activity:1.8.0
androidx.coordinatorlayout:coordinatorlayout:1.2.0
androidx.webkit:webkit:1.12.1
androidx.lifecycle:lifecycle-process:2.6.1
org.apache.cordova:framework:10.1.1
org.robolectric:robolectric:4.18.1:jar
org.robolectric:android-all:14-robolectric-10818077:jar
junit:junit:4.13.2:jar
L
echo "<project><modelVersion>4.0.0</modelVersion><groupId>a</groupId><artifactId>a</artifactId><version>1</version><dependencies>$(<$t/d)</dependencies></project>" >$t/pom.xml
mvn -q -f $t/pom.xml dependency:copy-dependencies
for f in $l/*.aar; do unzip -qo $f -d ${f%.aar}; done
sed -i 's/<id /<item type="id" /' $l/*/res/values*/*.xml
aapt p -f -m -M $m/AndroidManifest.xml -S $m/res -S $c/res $(printf ' -S %s' $l/*/res) -A $m/assets -A $c/assets \
    -I $l/android-all-*.jar --auto-add-overlay -J $t/c --custom-package com.getcapacitor.android \
    --extra-packages $(sed -En 's/.*package="([^"]*).*/\1/p' $l/*/AndroidManifest.xml | paste -sd:) -F $t/r.apk
cp=$(ls $l/*.jar $l/*/classes.jar | paste -sd:)
javac -d $t/c -cp $cp $(find src/*/java $c/java $t/c -name '*.java')
printf "android_merged_manifest=$m/AndroidManifest.xml\nandroid_resource_apk=$t/r.apk" >$t/c/com/android/tools/test_config.properties
echo sdk=35 >$t/c/robolectric.properties
java -cp $t/c:$cp org.junit.runner.JUnitCore ae.torderix.app.MainActivityTest
