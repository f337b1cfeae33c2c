#!/bin/bash
# Stands in for the console's program that opens and closes the ways into the console: the
# command line, the modem, the web user interface, the CIM agent, assist on site and remote support.
# It keeps their states (numbers the caller gives) in $ESSHMC_STUB_DIR/hmcaccess (default
# /var/esshmc/stub); a way never set reads -1 (not known). No service is started or stopped.
# usage: rsHMCAccess.sh [WAY=STATE...]   with WAY one of cmdline modem wui cim aos rsc
# Sets the states given, then prints all six (WAY=STATE lines).
# Exit codes: 100 bad arguments, 103 no state.
D=${ESSHMC_STUB_DIR:-/var/esshmc/stub}; S=$D/hmcaccess
mkdir -p "$D" && touch "$S" && exec 9>>"$S" && flock 9 || exit 103
declare -A a=([cmdline]=-1 [modem]=-1 [wui]=-1 [cim]=-1 [aos]=-1 [rsc]=-1)
while IFS='=' read -r k x; do [ -n "${a[$k]+x}" ] && a[$k]=$x; done < "$S"
for w; do k=${w%%=*}; [[ -n ${a[$k]+x} && ${w#*=} =~ ^-?[0-9]+$ ]] || exit 100; a[$k]=${w#*=}; done
for k in cmdline modem wui cim aos rsc; do echo "$k=${a[$k]}"; done | tee "$S"
