#!/bin/sh
# Starts the app on the device stand-in (stubs/device): builds if needed, starts the shop server stand-in with the
# shop 13800138000 (password 123456) registered (its console, with the SMS codes it makes, goes to this terminal),
# then runs the app under Robolectric and plays the steps of SCRIPT, or of standard input. Binds ports 80 and 443.
# Usage: [SHOP_DATA="KIND=FILE ..."] ./start.sh [SCRIPT]   (SHOP_DATA: data files the server loads, see README)
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test
CP="target/test-classes:target/classes:$(cat target/test.classpath)"
java -cp "$CP" shopserver.ShopServer 13800138000:123456 $SHOP_DATA &
trap 'kill $!' EXIT
java -cp "$CP" --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false \
    -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=stubs/shop.p12 -Djavax.net.ssl.trustStorePassword=changeit \
    -Djava.library.path=target/native device.Start "$@"
