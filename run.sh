#!/usr/bin/env bash
# Starts the stand-in score server and the game on the stand-in handset in MicroEmulator.
# The phone's files go to target/phone, sent MMS to target/mms (see README.md).
set -e
cd "$(dirname "$0")"
[ -f game/target/wappo2-1.0.jar ] || mvn -q install -DskipTests
mvn -q -pl game dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt
# The JAD the game runs with: the built one, with the score server set to the stand-in.
sed '$a Wappo2-Server: 127.0.0.1:8090' game/target/wappo2.jad > game/target/wappo2-run.jad
mkdir -p target
java -cp stubs/target/wappo2-stubs-1.0.jar com.velrerix.stubs.ScoreServer 8090 target/scores.txt &
trap 'kill $!' EXIT
java -Dstubs.fs.root=target/phone -Dstubs.mms.dir=target/mms \
    -cp "$(cat game/target/classpath.txt):game/target/wappo2-1.0.jar" \
    org.microemu.app.Main --device com/velrerix/stubs/device/device.xml \
    --impl com.velrerix.stubs.Handset --appclassloader system \
    com.velrerix.wappo2.Wappo2 --propertiesjad game/target/wappo2-run.jad
