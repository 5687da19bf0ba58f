#!/usr/bin/env bash
# Build step run by Maven (process-sources): compiles the Kotlin sources before javac, with every
# Java source of the build visible to it, into target/classes. (The Kotlin Maven plugin writes into
# a folder it also reads, and then cannot see nested classes of the AARs unpacked there.)
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-$PWD/target}
find "$T/built-src" -name '*.kt' > "$T/kotlin-sources.txt"
[ -s "$T/kotlin-sources.txt" ] || exit 0
find "$T/built-src" "$T/generated-sources/r" stubs/java -name '*.java' >> "$T/kotlin-sources.txt"
rm -rf "$T/kotlin-classes"
java -Xmx3g -cp "$(ls "$T"/kotlinc/*.jar | tr '\n' ':')" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
  -no-stdlib -no-reflect -jvm-target 17 -nowarn -Xnullability-annotations=@android.annotation:warn \
  -cp "$(cat "$T/compile-classpath.txt"):$T/classes" -d "$T/kotlin-classes" @"$T/kotlin-sources.txt"
cp -r "$T/kotlin-classes/." "$T/classes/"
