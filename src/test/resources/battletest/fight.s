# A fight from the map, then its result: count, lowest id, highest id, bonus roll, type
:type0
main.toFight 1 20 20 0 0
main.getFightIsWin
party.won
end

:type1
main.toFight 1 20 20 0 1
main.getFightIsWin
party.won
end
