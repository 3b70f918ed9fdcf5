# 野外的山贼: 碰到主角就开战
:main
initKSpriteX "/npcpic/enemy1.sprite" "/npcpic/enemy1.png"
end

:touch
# enemy count, lowest id, highest id, bonus roll, fight type
main.toFight 2 20 21 0 0
main.return
end
