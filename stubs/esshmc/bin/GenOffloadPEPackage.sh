#!/bin/bash
# Stands in for the console's script /opt/esshmc/bin/GenOffloadPEPackage.sh <MTMS> [area]. The console
# gathers a problem-determination (PE) package and sends it to the support centre; this stand-in
# gathers the console's own files into $ESSHMC_STUB_DIR/pepkg/PEPackage.<serial>.<area>.<time>.tgz
# (default /var/esshmc/stub) and nothing is sent. General package (no area): the essni trace directory
# $ESSNI_LOG_DIR (default /var/essni/logs), /var/esshmc/log and the node files copied to /var/adm/mm;
# area essni: the trace directory; other areas: the files in /var/adm/mm whose names hold the area.
# It keeps the status QueryPEPackage.sh prints in pepkg/<area>.status: -1 gathering, 0 done,
# -2 failed, -3 nothing to gather. The caller reads no output; exit 100 on bad arguments.
D=${ESSHMC_STUB_DIR:-/var/esshmc/stub}/pepkg; L=${ESSNI_LOG_DIR:-/var/essni/logs}; M=/var/adm/mm
[[ $# -le 2 && $1 =~ ^[^*/]+\*([A-Za-z0-9]+)$ ]] || exit 100; sn=${BASH_REMATCH[1]}; a=${2:-general}
shopt -s nocaseglob nullglob
case $a in general) src=("$L" /var/esshmc/log "$M");; essni) src=("$L");;
	easyTierTraces|easyTierLogs|panics|longIO) src=("$M"/*"$a"*);; *) exit 100;; esac
mkdir -p "$D" || exit 102; st=$D/$a.status; echo "-1 $$" > "$st"
files=(); for f in "${src[@]}"; do [ -e "$f" ] && files+=("$f"); done
if [ ${#files[@]} -eq 0 ] || [ -z "$(find "${files[@]}" -type f -print -quit 2>/dev/null)" ]; then echo -3 > "$st"; exit 0; fi
tar -czf "$D/PEPackage.$sn.$a.$(date +%Y%m%d%H%M%S).tgz" --exclude="$D" "${files[@]}" >/dev/null 2>&1
[ $? -le 1 ] && echo 0 > "$st" || echo -2 > "$st" # 1: a log grew while it was read
