#!/bin/bash
# Stands in for the console's script /opt/esshmc/bin/rsGenICSReport.sh. It writes the report of the
# console's code installs, /var/esshmc/log/ICSInstall.history: a header line and the install history
# $ICS_CDA_HISTORY (default /var/esshmc/log/CdaInstall.history, kept by the console's installer).
# Exit codes: 101 the history cannot be read, 102 the report cannot be written.
H=${ICS_CDA_HISTORY:-/var/esshmc/log/CdaInstall.history}; R=/var/esshmc/log/ICSInstall.history
[ -f "$H" ] && [ -r "$H" ] || exit 101
{ echo "ICS install report of $(hostname), $(date -u '+%Y-%m-%d %H:%M:%S UTC'), from $H"; cat "$H"; } > "$R.new" 2>/dev/null &&
	mv -f "$R.new" "$R" || { rm -f "$R.new"; exit 102; }
