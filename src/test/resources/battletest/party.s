# Party scripts on role 2 侠女 (level 2 in role.db)
:main
main.addRole 2 3
main.getRoleLevel 2
party.level
main.roleAddMagic 2 12 10 2
main.NpcPropObtain 1 101 2 0 false
main.roleWearEquip 2 101 1
party.snap
main.NpcPropObtain 3 1 1 0 false
# no one levels up: the script goes on
main.addRoleExp 5
main.alertUpgrade
main.setAllRoleFullLevel
main.isAllPlayerFullLevel
party.full
main.roleDoffEquip 2 101 1
main.roleDeleteMagic 2 10 1
main.deleteRole 2
end
