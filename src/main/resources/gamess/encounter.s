# 野外遇敌
:main
main.toFight 1 20 22 0 0
end
