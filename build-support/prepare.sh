#!/usr/bin/env bash
# Run by Maven in generate-resources, with the target folder as its argument. It unpacks the AARs
# that Maven copied into target/aar (main ones into target/classes, test ones into
# target/test-classes), packs the app's and the AARs' resources with Debian's aapt into
# target/resources.apk for Robolectric, compiles the libraries' R classes (the committed R.java
# stays the app's R), and makes the init stand-in's self-signed TLS key and its truststore.
set -euo pipefail
shopt -s nullglob
target=$1
project=$(dirname "$target")
unpacked=$target/aar/unpacked
rm -rf "$unpacked" "$target/r"
mkdir -p "$unpacked" "$target/r" "$target/classes" "$target/test-classes"
res=()
packages=()
for kind in main test; do
    classes=$target/classes
    [ "$kind" = test ] && classes=$target/test-classes
    for aar in "$target"/aar/$kind/*.aar; do
        dir=$unpacked/$(basename "$aar" .aar)
        unzip -q "$aar" -d "$dir"
        unzip -q -o "$dir/classes.jar" -d "$classes"
        for jar in "$dir"/libs/*.jar; do
            unzip -q -o "$jar" -d "$classes"
        done
        if [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
            # Debian's aapt (1) reads neither <id name=".."/> nor the API 31 attribute android:lStar.
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
                -e 's/<id name=/<item type="id" name=/g' -e '/<attr name="android:lStar"\/>/d' {} +
            res+=(-S "$dir/res")
            packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)")
        fi
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay -M "$project/src/main/AndroidManifest.xml" -S "$project/src/main/res" \
    "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -F "$target/resources.apk" -J "$target/r" -m
rm "$target/r/com/zendedor/zendedor/R.java"
find "$target/r" -name R.java -print0 | xargs -0 javac -nowarn -d "$target/classes"

tls=$target/stub-tls
if [ ! -f "$tls/trust.p12" ]; then
    mkdir -p "$tls"
    keytool -genkeypair -keystore "$tls/server.p12" -storepass changeit -alias server -keyalg RSA \
        -dname CN=api.app-backend.example -ext SAN=dns:api.app-backend.example -validity 3650
    keytool -exportcert -keystore "$tls/server.p12" -storepass changeit -alias server -file "$tls/server.cer"
    keytool -importcert -noprompt -keystore "$tls/trust.p12" -storepass changeit -alias server -file "$tls/server.cer"
fi
