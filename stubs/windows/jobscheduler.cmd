#!/bin/sh
# Stand-in for the start script <install path>\bin\jobscheduler.cmd of the product that the
# installer installs, which can't be had here. Like that script it reads SCHEDULER_ID and
# SCHEDULER_CLUSTER_OPTIONS from the lines "set NAME=value" of jobscheduler_environment_variables.cmd
# beside it. The service is sos_scheduler_<id> (with _backup for the cluster option -backup), kept
# where the sc.exe stand-in keeps it: $SystemRoot/services/<name>.
#   install               registers the service (start type demand, stopped)
#   get_service_bin_path  prints the bin path the service should have
#   command <xml>         answers <ok/> while the service runs
install_path="${0%\\bin\\jobscheduler.cmd}"
variables="$install_path\\bin\\jobscheduler_environment_variables.cmd"
id=$(sed -n 's/^set SCHEDULER_ID=//p' "$variables" | tr -d '\r')
cluster=$(sed -n 's/^set SCHEDULER_CLUSTER_OPTIONS=//p' "$variables" | tr -d '\r')
name="sos_scheduler_$id"
case "$cluster" in *-backup*) name="${name}_backup" ;; esac
bin_path="\"$install_path\\bin\\scheduler.exe\" -service -id=$id $cluster"
service="$SystemRoot/services/$name"
case "$1" in
install)
    mkdir -p "$service"
    printf '%s\n' "$bin_path" > "$service/binPath"
    echo demand > "$service/start"
    echo STOPPED > "$service/state"
    echo "The service $name is installed."
    ;;
get_service_bin_path)
    printf '%s\n' "$bin_path"
    ;;
command)
    if [ "$(cat "$service/state" 2>/dev/null)" != RUNNING ]; then
        echo "The service $name doesn't run." >&2
        exit 1
    fi
    echo "<spooler><answer><ok/></answer></spooler>"
    ;;
esac
