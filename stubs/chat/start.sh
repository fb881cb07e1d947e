#!/usr/bin/env bash
# Starts the chat server for this machine: Debian's prosody (apt-get install -y prosody) with
# prosody.cfg.lua beside this script, in the background, data in $FLEETTRACK_CHAT_DATA
# (default /tmp/fleettrack-chat). Registers the chat users with the app's password: the
# userOpenFire usernames and admin_usernames of the backend seed's employees, and supportadmin.
# If it already runs, does nothing. Stop: kill "$(cat /tmp/fleettrack-chat/prosody.pid)".
set -e
dir="$(cd "$(dirname "$0")" && pwd)"
export FLEETTRACK_CHAT_DATA="${FLEETTRACK_CHAT_DATA:-/tmp/fleettrack-chat}"
data="$FLEETTRACK_CHAT_DATA"
config="$dir/prosody.cfg.lua"

if [ -f "$data/prosody.pid" ] && kill -0 "$(cat "$data/prosody.pid")" 2>/dev/null; then
  echo "chat server already running (pid $(cat "$data/prosody.pid"))"
  exit 0
fi

# a fresh start: no accounts, rosters or offline messages from an earlier run
rm -rf "$data"
mkdir -p "$data"

users=$(python3 - "$dir/../backend/seed.json" <<'PY'
import json, sys
seed = json.load(open(sys.argv[1]))
names = {"supportadmin"}
for employee in seed["empleados"]:
    names.add(employee["userOpenFire"]["username"])
    names.add(employee["userOpenFire"]["admin_username"])
print("\n".join(sorted(names)))
PY
)

{
  echo "[Dravavel]"
  for user in $users; do echo "$user@chat.example"; done
} > "$data/groups.txt"

for user in $users; do
  prosodyctl --config "$config" register "$user" chat.example CHAT_PASSWORD_PLACEHOLDER
done

prosody --config "$config" -D

for _ in $(seq 1 50); do
  if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
    echo "chat server running on 127.0.0.1:5222 (pid $(cat "$data/prosody.pid"))"
    exit 0
  fi
  sleep 0.2
done
echo "chat server did not start; see $data/prosody.log" >&2
exit 1
