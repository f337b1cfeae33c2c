#!/bin/bash
# Stands in for the console's copy services manager (CSM) and its installer, run by the domain
# service as /opt/esshmc/bin/rsCSMUtils.sh. It keeps under $ESSHMC_STUB_DIR/csm (default
# /var/esshmc/stub/csm) the CSM installed (type and version, and its certificate under its name in
# cert/), the state of the CSM licence key of each storage image, and the certificate imported for
# each encryption group; the CSM program itself is not installed or run.
# usage: --install <type> <version> [<certificate name> <certificate file>]
#        --setLicense <storage image> active|deactive
#        --query <storage image>          prints TYPE=, VERSION=, CERTIFICATE= (its file; each once
#                                         installed) and LICENSE= lines
#        --importCertificate <encryption group> <certificate name> <certificate file>
# Exit codes: 100 bad arguments, 102 no state.
D=${ESSHMC_STUB_DIR:-/var/esshmc/stub}/csm
mkdir -p "$D" || exit 102
ok() { [[ $1 =~ ^[A-Za-z0-9][A-Za-z0-9_.:-]*$ ]]; }
case $1 in
--install) [ $# -eq 3 -o $# -eq 5 ] && ok "$2" && ok "$3" || exit 100
	[ $# -eq 3 ] || { ok "$4" && [ -r "$5" ] || exit 100; }
	rm -rf "$D"/cert; [ $# -eq 3 ] || { mkdir "$D"/cert && cp "$5" "$D/cert/$4" || exit 102; }
	printf 'TYPE=%s\nVERSION=%s\n' "$2" "$3" > "$D/software" || exit 102;;
--setLicense) [ $# -eq 3 ] && ok "$2" && [[ $3 == active || $3 == deactive ]] || exit 100
	echo "$3" > "$D/license.$2" || exit 102;;
--query) [ $# -eq 2 ] && ok "$2" || exit 100
	cat "$D/software" 2>/dev/null; for c in "$D"/cert/*; do [ -f "$c" ] && echo "CERTIFICATE=$c"; done; echo "LICENSE=$(cat "$D/license.$2" 2>/dev/null)";;
--importCertificate) [ $# -eq 4 ] && ok "$2" && ok "$3" && [ -r "$4" ] || exit 100
	mkdir -p "$D/eg$2" && rm -f "$D/eg$2"/* && cp "$4" "$D/eg$2/$3" || exit 102;;
*) exit 100;;
esac
