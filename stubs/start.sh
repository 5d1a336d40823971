#!/bin/sh
# Shows one screen of the app against the stand-in server: stubs/start.sh [ScreenName]  (default MainActivity;
# a simple class name in com.bramerex.mathbaria or .activities). Prints the screen's texts and writes
# target/screen-<Name>.png. Starts stubs/PortalStub.java (log: target/portal-stub.log) unless 127.0.0.1:443 answers.
cd "$(dirname "$0")/.." || exit 1
gson=$HOME/.m2/repository/com/google/code/gson/gson/2.15.0/gson-2.15.0.jar
[ -f "$gson" ] || mvn -q -B dependency:resolve > /dev/null
up() { curl -sk -o /dev/null https://127.0.0.1/; }
pid=
if ! up; then
  mkdir -p target
  java -cp "$gson" stubs/PortalStub.java > target/portal-stub.log 2>&1 &
  pid=$!
  for i in $(seq 100); do up && break; sleep 0.2; done
fi
mvn -q -B -Pstart test -Dscreen="${1:-MainActivity}"
rc=$?
[ -n "$pid" ] && kill "$pid"
exit $rc
