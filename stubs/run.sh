#!/usr/bin/env bash
# Starts one of the programs with the stand-ins it needs (sound card, PCMM module, session server),
# from the repository root, and stops the stand-ins when the program ends.
#   stubs/run.sh NAME [args]      (NAME: see the README or `stubs/run.sh list`)
# Environment: CARD_OUT (WAV the stand-in card writes, default card-out.wav), CARD_IN (WAV it records from),
# PCMM_VERSION (the module's firmware version, default 11), NO_MODULE=1 (start no module).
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
# PCMM_LINK=gnu adds the config key isLinux (the gnu.io link), PCMM_LINK=javax removes it (the
# javax.comm link); unset leaves config.properties as it is.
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
    touch config.properties
    case "${PCMM_LINK:-}" in
        gnu)   grep -q '^isLinux\([ =:]\|$\)' config.properties || echo "isLinux=1" >> config.properties ;;
        javax) sed -i '/^isLinux\([ =:]\|$\)/d' config.properties ;;
    esac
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
    bflogin)       start_server; main=sirius.biofeedback.BfLoginCtrl ;;
    bfstart)       start_server; start_module; main=sirius.biofeedback.BfStartCtrl ;;
    bfinfo)        start_server; main=sirius.biofeedback.BfInfoCtrl ;;
    soundmarket)   start_server; main=sirius.biofeedback.SoundMarketCtrl ;;
    downloader)    start_server; main=sirius.biofeedback.Downloader ;;
    bfdataxy)      main=sirius.biofeedback.BfDataXY ;;
    realtime)      start_server; start_module; main=sirius.biofeedback.RealTimeControl ;;
    send2server)   start_server; main=sirius.biofeedback.Send2ServerBuffer ;;
    player)        start_module; main=sound.PlayControl ;;
    playsound)     start_module; main=sound.PlaySound ;;
    mp3)           main=sound.GenerateMp3Stream ;;
    qsound)        main=sound.QSound ;;
    tone)          main=sound.Tone ;;
    sound3)        main=sound.stream.GenerateSound3 ;;
    sound2b)       main=sound.stream.GenerateSound2b ;;
    realtimesound) main=sound.stream.GenerateSoundRealTime ;;
    wavestream)    main=sound.stream.WaveStream ;;
    wavsession)    main=sound.stream.GenerateWavSession ;;
    voice)         main=sound.stream.GenerateVoiceStream ;;
    waves)         main=sound.stream.GenerateWaves ;;
    terminal)      start_module; main=pcmm.SerialTerminal ;;
    upload)        start_module; main=pcmm.UploadFirmware ;;
    list|*)
        echo "usage: stubs/run.sh NAME [args]; NAME one of: editor bfonline bflogin bfstart bfinfo soundmarket downloader bfdataxy realtime send2server player playsound mp3 qsound tone sound3 sound2b realtimesound wavestream wavsession voice waves terminal upload" >&2
        exit 2 ;;
esac

java "${jvm[@]}" -cp "$cp_run" "$main" "$@"
