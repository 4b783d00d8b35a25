/*
 * Holds the game's static text and number data: briefing and result texts for ten missions, plus
 * one table of number pairs for each of ten levels. The texts are arrays of short fragments with
 * one row per mission, and row i of missionTexts tells the same story as row i of resultTexts. The
 * texts start in Russian. Calling useEnglishTexts reassigns both public static text fields to new
 * English arrays, so code that reads the fields after that call sees English. Nothing here changes
 * the level tables.
 */
package lorlario;

class MissionTexts
{

  /**
   * Ten rows, one per mission, each a run of fragments kept in reading order. Every fragment here
   * ends in a space, so joining a row's fragments keeps the breaks between words. Rows differ in
   * length: row 0 has 20 fragments and row 8 has 9. Code reading a row must use that row's own
   * length, not a fixed count. The field is not final, and useEnglishTexts puts a new array in its
   * place, so a reference taken before that call still points at the Russian rows.
   */
  public static String missionTexts[][] = {
      { "Курсант, сегодня ", "Вам предстоит ", "непростое ", "испытание! Ваша ", "задача - ", "уничтожить ", "пришельцев, ", "захвативших наши ", "магниевые рудники ", "на третьей планете ", "системы ", "Катион!Справившись ", "с заданием, Вы ", "докажете, что ", "достойны стать ", "членом элитного ", "воинского ", "подразделения  ", "Planet Force. ", "Удачи в бою! " },
      { "Капитан, тревога! ", "Пришельцы атакуют ", "нашу базу! Ваш ", "корабль, готов к ", "старту. ", "Торопитесь, дорога ", "каждая секунда! " },
      { "Капитан, Вас ждет ", "новое задание! Вам ", "необходимо ", "прорвать блокаду, ", "в которой ", "находится наша ", "база, и привести ", "на помощь основные ", "силы Содружества. ", "Мы надеемся на ", "Вас, капитан! ", "Удачи! " },
      { "Капитан, ", "генеральный штаб ", "Содружества ", "разработал план по ", "уничтожению ", "вражеской крепости ", "на планете Цинтар. ", "Вы должны сломить ", "сопротивление ", "внешних фортов ", "крепости и ", "уничтожить главное ", "оружие Цинтара - ", "линкор ", "'Разрушитель'. Мы ", "верим в Вас, ", "капитан! Удачи! " },
      { "Капитан, вражеская ", "эскадрилья ", "прорвалась на одну ", "из пограничных ", "планет ", "Содружества, наши ", "энергетические ", "хранилища и ", "коммуникационный ", "центр в опасности! ", " Ваша задача - ", "настигнуть и ", "ликвидировать ", "эскадрилью ", "пришельцев. ", "Действуйте без ", "промедления, ", "удачи! " },
      { "Новая опасная ", "миссия ожидает ", "Вас, капитан! По ", "нашим агентурным ", "сведениям, ", "торговый флот, ", "следующий к ", "созвездию Калапса, ", "на самом деле ", "является ", "эскадрильей  ", "пришельцев.Проведите ", "разведку, и если ", "эти сведения ", "подтвердятся, ", "уничтожьте корабли ", "противника! " },
      { "Капитан, Вы - наша ", "единственная ", "надежда! ", "Суперкорабль ", "пришельцев ", "'Онтариус' ", "продвигается к ", "центру нашей ", "системы, сметая ", "все на своем пути! ", "Если кто-то и ", "способен ", "уничтожить его, то ", "только Вы - лучший ", "воин Planet Force. ", "Удачи! " },
      { "Капитан, наемники ", "из расы Куларов, ", "служившие на ", "стороне ", "Содружества, ", "взбунтовались и ", "перешли на сторону ", "Пришельцев. Они ", "похитили секретную ", "информацию из ", "наших банков ", "данных и сейчас на ", "своих боевых ", "кораблях ", "стремительно ", "продвигаются в ", "сторону созвездия ", "Псов. Вы должны ", "настигнуть их и ", "уничтожить! " },
      { "Капитан, срочный ", "вылет! Вторая ", "эскадрилья Planet ", "Force попала в ", "засаду! Срочно ", "следуйте в пояс ", "астероидов на ", "помощь товарищам! ", "Удачи! " },
      { "Капитан, Вам ", "предстоит главная ", "битва в Вашей ", "жизни! Пришельцы ", "бросили ", "Содружеству вызов: ", "их лучший воин ", "против нашего, ", "проигравшая ", "сторона покидает ", "Галактику. Вы ", "будете ", "представлять ", "Содружество. ", "Помните, Судьба ", "Человечества в ", "Ваших руках! Да ", "прибудет с Вами ", "удача! " } };

  /**
   * Result texts, indexed the same way as missionTexts, with ten rows. The last row holds a single
   * empty fragment, so its length is 1, not 0, and reading its element 0 does not throw.
   * useEnglishTexts gives that row a 14-fragment text.
   */
  public static String resultTexts[][] = {
      { "Задача выполнена ", "блестяще, враги ", "уничтожены! Вы ", "получаете звание ", "капитана - ", "истребителя Planet ", "Force. Благодарим ", "за службу! " },
      { "Атака пришельцев ", "отбита! Вы ", "проявили редкое ", "мужество, капитан! ", "Благодарим за ", "службу! " },
      { "Благодарим Вас, ", "капитан! Блокада ", "снята, войска ", "пришельцев понесли ", "большие потери и ", "отступили! Вы на ", "деле доказали, что ", "члены Planet Force ", "- лучшие воины ", "Галактики! " },
      { "Крепость планеты ", "Цинтар пала! ", "Линкор пришельцев ", "уничтожен! Вы ", "полностью ", "оправдали наши ", "надежды, капитан, ", "и заслужили ", "награду! ", "Поздравляем! " },
      { "Отлично, капитан! ", "Энергетические ", "хранилища спасены, ", "эскадрилья ", "пришельцев ", "уничтожена! Мы ", "гордимся Вами! " },
      { "Вы снова были на ", "высоте, капитан! ", "Пришельцы разбиты, ", "им не удалось нас ", "обмануть! ", "Благодарим за ", "службу! " },
      { "Это великая ", "победа, капитан! ", "Ваше имя гремит по ", "все галактике! ", "Можете гордиться - ", "враги назначили за ", "Вашу голову ", "огромную награду! ", "Надеемся, Вас это ", "не испугает! " },
      { "Операция проведена ", "успешно! Предатели ", "уничтожены! Вы ", "заслуживаете ", "всяческих похвал, ", "капитан! ", "Продолжайте в том ", "же духе! " },
      { "Отличная работа, ", "капитан! Вторая ", "эскадрилья ", "спасена! Вас ", "ожидает награда! " },
      { "" }
  };

  // One table per level, stored as pairs of numbers
  public static int level1Table[] = {900, 43, 700, 43, 500, 43, 300, 43, 800, 44, 600, 44, 400, 44, 200, 44, 1000, 21, 1000,
                                  2, 950, 21, 850, 44, 900, 5, 800, 2, 720, 22, 700, 5, 600, 21, 600, 6, 500, 23, 440, 21, 450, 1, 380, 3,
                                  360, 22, 340, 3, 300, 3, 360, 21, 200, 24, 260, 21, 190, 22, 150, 22, 110, 21, 90, 22, 60, 21};
  /**
   * Same layout as level 1. Every level table opens with the same eight pairs, whose second
   * numbers are all 43 or 44, and then a pair starting with 1000. After those eight opening pairs,
   * each table has one pair starting with 200, and its second number goes up by one per level.
   * Level 1 has (200, 24), this table has (200, 25), and level 10 has (200, 33). The array has 56
   * numbers, which makes 28 pairs, so the even/odd pairing stays aligned to the end.
   */
  public static int level2Table[] = {900, 43, 700, 43, 500, 43, 300, 43, 800, 44, 600, 44, 400, 44, 200, 44, 1000, 21, 1000,
                                  4, 900, 5, 800, 4, 720, 22, 700, 5, 600, 21, 600, 6, 450, 1, 380, 3, 360, 22, 340, 3, 320, 3, 300, 3, 200,
                                  25, 260, 21, 190, 22, 160, 21, 150, 22, 90, 22};
  /**
   * Its single later pair starting with 200 is (200, 26). First numbers may repeat within a table,
   * as in (600, 21) followed by (600, 6), so the first number alone does not pick out one pair.
   */
  public static int level3Table[] = {900, 43, 700, 43, 500, 43, 300, 43, 800, 44, 600, 44, 400, 44, 200, 44, 1000, 21, 1000,
                                  2, 955, 22, 900, 5, 800, 4, 720, 22, 700, 10, 600, 21, 600, 6, 550, 21, 450, 7, 360, 22, 340, 3, 320, 3,
                                  300, 3, 360, 21, 200, 26, 260, 21, 190, 22, 160, 21, 150, 22, 90, 22, 60, 21};
  /**
   * The pair after the opening eight is (1000, 11), where levels 1 to 3 have (1000, 21). The 200
   * pair is (200, 27). The first numbers mostly fall from 1000 toward 60, but not strictly: (360,
   * 21) comes after (300, 3). So the written order is not a sort by the first number.
   */
  public static int level4Table[] =  {900, 43, 700, 43, 500, 43, 300, 43, 800, 44, 600, 44, 400, 44, 200, 44, 1000, 11, 955,
                                  22, 950, 21, 900, 5, 800, 41, 750, 21, 720, 22, 700, 10, 600, 21, 600, 40, 450, 8, 360, 22, 340, 3, 320, 3,
                                  310, 21, 300, 3, 360, 21, 200, 27, 260, 21, 190, 22, 160, 21, 150, 22, 90, 22, 60, 21};
  /**
   * One array written across four source lines. Its 200 pair is (200, 28), and the pairing holds
   * because the total count of numbers is even.
   */
  public static int level5Table[] =  {900, 43, 700, 43, 500, 43, 300, 43, 800, 44, 600, 44, 400, 44, 200, 44, 1000, 12, 955,
                                  22, 950, 21, 900, 5, 850, 21, 800, 6, 750, 21, 720, 22, 700, 10, 600, 21, 600, 15, 500, 23, 450, 7, 440, 21,
                                  360, 22, 340, 3, 320, 3, 310, 21, 300, 3, 360, 21, 200, 28, 260, 21, 190, 22, 160, 21, 150, 22, 90, 22, 60,
                                  21};
  /**
   * The 200 pair is (200, 29). This table has fewer pairs than level 5 because it has no (500, 23)
   * or (320, 3) entries. Any code that walks it must stop at the array length, not at a count
   * shared by all levels.
   */
  public static int level6Table[] =  {900, 43, 700, 43, 500, 43, 300, 43, 800, 44, 600, 44, 400, 44, 200, 44, 1000, 12, 955,
                                  22, 950, 21, 900, 13, 850, 21, 800, 6, 750, 21, 720, 22, 700, 18, 600, 21, 600, 11, 450, 9, 440, 21, 360,
                                  22, 340, 18, 310, 21, 360, 21, 200, 29, 260, 21, 190, 22, 160, 21, 150, 22, 90, 22, 60, 21};
  /**
   * The 200 pair is (200, 30). Here the same first number appears twice in a row, as (850, 19)
   * then (850, 21), which is another case where first numbers repeat.
   */
  public static int level7Table[] =  {900, 43, 700, 43, 500, 43, 300, 43, 800, 44, 600, 44, 400, 44, 200, 44, 1000, 14, 955,
                                  22, 950, 21, 900, 17, 850, 19, 850, 21, 800, 20, 750, 21, 720, 22, 700, 18, 600, 21, 600, 16, 450, 9, 440,
                                  21, 360, 22, 340, 16, 310, 21, 360, 21, 200, 30, 260, 21, 190, 22, 160, 21, 150, 22, 90, 22, 60, 21};
  /**
   * The 200 pair is (200, 31). It opens its level-specific part with (1000, 10) and later has
   * (900, 42), a second number also found in level 9.
   */
  public static int level8Table[] =  {900, 43, 700, 43, 500, 43, 300, 43, 800, 44, 600, 44, 400, 44, 200, 44, 1000, 10, 955,
                                  22, 950, 21, 900, 42, 850, 21, 800, 20, 750, 21, 720, 22, 700, 11, 600, 21, 600, 16, 500, 23, 450, 7, 440,
                                  21, 360, 22, 340, 14, 310, 21, 360, 21, 200, 31, 260, 21, 190, 22, 160, 21, 150, 22, 90, 22, 60, 21};
  /**
   * The 200 pair is (200, 32), and the pair after the opening eight is (1000, 40). (290, 20) sits
   * before (310, 21), which again shows the first numbers are not kept in falling order.
   */
  public static int level9Table[] =  {900, 43, 700, 43, 500, 43, 300, 43, 800, 44, 600, 44, 400, 44, 200, 44, 1000, 40, 955,
                                  22, 950, 21, 900, 42, 850, 21, 800, 18, 750, 21, 720, 22, 700, 11, 600, 21, 600, 13, 450, 1, 440, 21, 360,
                                  22, 340, 17, 290, 20, 310, 21, 360, 21, 200, 32, 260, 21, 190, 22, 160, 21, 150, 22, 90, 22, 60, 21};
  /**
   * The 200 pair is (200, 33), the highest of the ten tables. (850, 21) comes before (900, 2), so
   * even the early pairs are not ordered by the first number.
   */
  public static int level10Table[] =  {900, 43, 700, 43, 500, 43, 300, 43, 800, 44, 600, 44, 400, 44, 200, 44, 1000, 12, 955, 22,
                                  950, 21, 850, 21, 900, 2, 800, 20, 750, 21, 720, 22, 700, 14, 600, 21, 600, 16, 500, 23, 450, 9, 440, 21,
                                  360, 22, 340, 6, 310, 21, 360, 21, 200, 33, 260, 21, 190, 22, 160, 21, 150, 22, 90, 22, 60, 21};

  // Replaces the mission and result texts with the English ones
  public static void useEnglishTexts()
  {
    // Builds a new array instead of overwriting the old rows, so fragment counts may differ from
    // the Russian ones: row 0 has 19 fragments here against 20. The mission order and the count of
    // ten rows stay the same, so indexes used for the Russian texts still pick the same missions.
    // Calling this twice only rebuilds equal arrays. Nothing in this class brings the Russian
    // texts back after this runs.
    missionTexts = new String[][] {
        { "Cadet, today you ", "will have to pass ", "a complicated ", "test! Your task is ",
          "to annihilate ", "newcomers who have ", "occupied our ", "magnesian mines in ", "the third planet ",
          "of the system ", "Kation!If you cope ", "with the task, you ", "will prove that ", "you deserve to ",
          "become a member of ", "the best military ", "division Planet ", "Force. Good luck ", "in the fight! " },
        { "Captain, battle ", "alarm! The ", "newcomers are ", "attacking our ", "base! Your ",
          "spaceship is ready ", "to start. Hurry ", "up, time presses! " },
        { "Captain, another ", "task is waiting ", "for you! It is ", "necessary for you ", "to break through ",
          "the blockade of ", "our base and to ", "resort to the help ", "of the basic ", "forces of the ",
          "Commonwealth. We ", "rely on you, ", "captain! Good ", "luck! " },
        { "Captain, the ", "General Staff of ", "the Commonwealth ", "has developed a ", "plan on ",
          "annihilation of ", "the enemy fortress ", "on the planet ", "Tsintar. You ", "should break the ",
          "resistance of the ", "external forts of ", "the fortress and ", "destroy the main ", "weapon of the ",
          "Tsintar - the ", "battleship ", "'Destroyer'. We ", "rely on you, ", "captain! Good ", "luck! " },
        { "Captain, the ", "enemies' squadron ", "has broken through ", "to one of the ", "boundary planets ",
          "of the ", "Commonwealth, our ", "power storehouses ", "and communication ", "centre are in ",
          "danger! Your task ", "is to overtake and ", "annihilate the ", "newcomers' ", "squadron. You'll ",
          "have to speed up ", "your rate of work, ", "good luck! " },
        { "Another dangerous ", "mission for you, ", "captain! According ", "to intelligence ", "information ",
          "received, the ", "merchant fleet ", "following to the ", "constellation ", "Kalapsa is ",
          "actually a ", "newcomers' ", "squadron.Carry out ", "reconnaissance and ", "if these data is ",
          "to be true, ", "destroy the ships ", "of the enemy! " },
        { "Captain, you are ", "our only hope! The ", "supership of the ", "newcomers ", "'Ontarius' is ",
          "flying to the ", "centre of our ", "system, smashing ", "everything on its ", "way! If there is ",
          "someone capable to ", "destroy it, so it ", "is you, our best ", "soldier of the ",
          "Planet Force. Good ", "luck! " },
        { "Captain, ", "mercenaries from ", "the race of ", "Kulars, who were ", "the Commonwealth's ",
          "allies, rebelled ", "and joined the ", "Newcomers. They ", "have stolen secret ", "information from ",
          "our databanks and ", "now are flying to ", "the constellations ", "of Dogs very ", "quickly. You ",
          "should overtake ", "them and destroy ", "them! " },
        { "Captain, an urgent ", "start! The second ", "squadron of the ", "Planet Force is ",
          "ambushed! Go to ", "the zone of ", "asteroids to help ", "the comrades! Good ", "luck! " },
        { "Captain, you will ", "have the main ", "fight in your ", "life! The ", "newcomers have ",
          "challenged to the ", "Commonwealth - ", "their best soldier ", "against ours', the ",
          "losers will leave ", "the Galaxy. You ", "will represent the ", "Commonwealth. ", "Remember, the ",
          "Destiny of Mankind ", "is in your hands! ", "I wish you every ", "success! " } };
    // Ten result rows, in the same order as the missions they close, so resultTexts[i] still goes
    // with missionTexts[i]. Row 9 now holds a closing text of 14 fragments, where the Russian
    // array held one empty fragment. Some fragments end in two spaces, such as the last one, so
    // joined text can contain double spaces.
    resultTexts = new String[][] {
        { "You have managed  ", "to fulfil the task ", "very well, the ", "enemies are ",
          "annihilated! You ", "get the rank of ", "the captain - ", "fighter of the ", "Planet Force. We ",
          "thank you for ", "service! " },
        { "The newcomers' ", "attack is ", "repelled! You have ", "displayed a rare ", "courage, captain! ",
          "We thank you for ", "service! " },
        { "We thank you, ", "captain! You ", "raised the ", "blockade, the ", "armies of the ",
          "newcomers have had ", "heavy casualties ", "and retreated! You ", "proved in ", "practice, that the ",
          "members of the  ", "Planet Force are ", "the best soldiers ", "of the Galaxy! " },
        { "The fortress of ", "the planet Tsintar ", "has fallen! The ", "newcomers' ", "battleship is ",
          "destroyed! You ", "have justified our ", "hopes, captain, ", "and deserve an ", "award! ",
          "Congratulations! " },
        { "Perfectly well, ", "captain! The power ", "storehouses are ", "salvaged, the ", "newcomers' ",
          "squadron is ", "destroyed! We are ", "proud of you! " },
        { "Well done, ", "captain! The ", "newcomers are ", "annihilated, they ", "did not manage to ",
          "deceive us! We ", "thank you for ", "service! " },
        { "It is a great ", "victory, captain! ", "Your name is on ", "everybody's lips ", "in the galaxy! You ",
          "can be  proud of ", "yourself- the ", "enemies have ", "assigned a  huge ", "award for your ",
          "head! We hope, ", "that will not ", "frighten you! " },
        { "The operation is ", "carried out ", "successfully! The ", "traitors are ", "destroyed! You ",
          "deserve all ", "praises, captain! ", "Continue in the ", "same spirit! " },
        { "Excellent work, ", "captain! The ", "second squadron is ", "salvaged! You ", "deserve an award! " },
        { "The Space will ", "always remember ", "the great victory ", "of the fearless ", "captain of the ",
          "planetary armies! ", "The newcomers have ", "left the Galaxy, ", "and the peace was ",
          "established. But ", "there will always ", "be work for the ", "soldiers of the ", "Planet Force.  " } };
  }
}
