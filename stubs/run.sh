#!/usr/bin/env bash
# Starts one of the programs with the stand-ins it needs (sound card, PCMM module, session server),
# from the repository root, and stops the stand-ins when the program ends.
#   stubs/run.sh NAME [args]      (NAME: see the README or `stubs/run.sh list`)
# Environment: CARD_OUT (WAV the stand-in card writes, default card-out.wav), CARD_IN (WAV it records from),
# PCMM_VERSION (the module's firmware version, default 11), NO_MODULE=1 (start no module),
# PCMM_LINK (gnu, the default, or javax: see below), SERVER_PORT (the server stand-in's port, default 8080).
set -eu
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root"
work="$root/target/run"
mkdir -p "$work"

if [ ! -d target/classes ] || [ ! -d target/lib ] || [ -n "$(find src stubs pom.xml -newer target/classes -print -quit 2>/dev/null)" ]; then
    mvn -B -q -DskipTests package >&2
    touch target/classes
fi

pids=()
cleanup() {
    for p in "${pids[@]}"; do kill "$p" 2>/dev/null || true; done
    wait 2>/dev/null || true
}
trap cleanup EXIT INT TERM

cp_main="target/classes:target/lib/*"
cp_run="stubs/soundcard:$cp_main"
jvm=(-Dstubs.card.out="${CARD_OUT:-$root/card-out.wav}")
[ -n "${CARD_IN:-}" ] && jvm+=(-Dstubs.card.in="$CARD_IN")

# --- the PCMM module stand-in on a socat pseudo-terminal pair ---
start_module() {
    [ "${NO_MODULE:-}" = 1 ] && return 0
    local near="$work/ttyPCMM$$" far="$work/ttyPCMM$$.far" log="$work/module.log"
    : > "$log"
    socat pty,raw,echo=0,link="$near" pty,raw,echo=0,link="$far" 2>"$work/socat.log" &
    pids+=($!)
    for _ in $(seq 50); do
        [ -e "$near" ] && [ -e "$far" ] && break
        sleep 0.1
    done
    [ -e "$far" ] || { echo "socat pseudo-terminal pair did not start, see $work/socat.log" >&2; exit 1; }
    java -cp "$cp_main" stubs.module.PcmmModule "$far" "${PCMM_VERSION:-11}" "$log" &
    pids+=($!)
    # the programs get the pseudo-terminal itself (/dev/pts/N): gnu.io's native code overflows on
    # port paths longer than 53 characters
    near=$(readlink -f "$near")
    jvm+=(-Dgnu.io.rxtx.SerialPorts="$near")
    echo "PCMM module stand-in v${PCMM_VERSION:-11} on $near (log $log)" >&2
}

# --- the session server stand-in on localhost ---
start_server() {
    # port: SERVER_PORT, default 8080 (the port URLTools and BfInfoCtrl name when no server is set);
    # any free port when that one is taken
    local log="$work/server.log" port
    for port in "${SERVER_PORT:-8080}" 0; do
        : > "$log"
        java -cp "$cp_main" stubs.server.SessionServer stubs/server-data "$port" "$work/server-out" >> "$log" 2>&1 &
        pids+=($!)
        for _ in $(seq 100); do
            grep -q "^port " "$log" && break 2
            kill -0 "${pids[-1]}" 2>/dev/null || break
            sleep 0.1
        done
    done
    port=$(sed -n 's/^port //p' "$log")
    [ -n "$port" ] || { echo "server stand-in failed, see $log" >&2; exit 1; }
    touch config.properties
    if grep -q '^server[ =:]' config.properties; then
        sed -i "s/^server[ =:].*/server=localhost:$port/" config.properties
    else
        echo "server=localhost:$port" >> config.properties
    fi
    echo "server stand-in on localhost:$port (log $log)" >&2
}

name="${1:-list}"
[ $# -gt 0 ] && shift
case "$name" in
    editor)        start_server; start_module; main=sirius.JChartAVSEdit ;;
    bfonline)      start_server; start_module; main=sirius.biofeedback.BfOnline ;;
    bfstart)       main=sirius.biofeedback.BfStartCtrl ;;
    bfinfo)        start_server; main=sirius.biofeedback.BfInfoCtrl ;;
    downloader)    start_server; main=sirius.biofeedback.Downloader ;;
    bfdataxy)      main=sirius.biofeedback.BfDataXY ;;
    realtime)      start_server; start_module; main=sirius.biofeedback.RealTimeControl ;;
    player)        start_module; main=sound.PlayControl ;;
    qsound)        main=sound.QSound ;;
    tone)          main=sound.Tone ;;
    waves)         main=sound.stream.GenerateWaves ;;
    terminal)      start_module; main=pcmm.SerialTerminal ;;
    upload)        start_module; main=pcmm.UploadFirmware ;;
    list|*)
        echo "usage: stubs/run.sh NAME [args]; NAME one of: editor bfonline bfstart bfinfo downloader bfdataxy realtime player qsound tone waves terminal upload" >&2
        exit 2 ;;
esac

# config key isLinux: the gnu.io serial link and "/" in paths (PCMM_LINK=gnu, the default here);
# PCMM_LINK=javax removes it: the javax.comm link (and BfOnline's version check)
touch config.properties
case "${PCMM_LINK:-gnu}" in
    gnu)   grep -q '^isLinux\([ =:]\|$\)' config.properties || echo "isLinux=1" >> config.properties ;;
    javax) sed -i '/^isLinux\([ =:]\|$\)/d' config.properties ;;
esac

java "${jvm[@]}" -cp "$cp_run" "$main" "$@"
