package app.core;

/**
 * String resource ids passed to getString; a value that doesn't match the generated table makes
 * getString throw or return the wrong text.
 */
public abstract class StringIds {
    
    public static final int stringA = 2131886202;
    public static final int stringA0 = 2131886454;
    public static final int stringB = 2131886205;
    public static final int stringB0 = 2131886457;
    public static final int stringC = 2131886208;
    public static final int stringC0 = 2131886459;
    public static final int stringD = 2131886210;
    public static final int stringD0 = 2131886460;
    public static final int stringE = 2131886215;
    public static final int stringE0 = 2131886461;
    public static final int stringF = 2131886216;
    public static final int stringF0 = 2131886462;
    public static final int stringG = 2131886218;
    public static final int stringG0 = 2131886463;
    public static final int stringH = 2131886219;
    public static final int stringH0 = 2131886464;
    public static final int stringI = 2131886225;
    public static final int stringI0 = 2131886465;
    public static final int stringJ = 2131886226;
    public static final int stringJ0 = 2131886466;
    public static final int stringK = 2131886227;
    public static final int stringK0 = 2131886467;
    public static final int stringL = 2131886230;
    public static final int stringL0 = 2131886468;
    public static final int stringM = 2131886253;
    public static final int stringM0 = 2131886469;
    public static final int stringN = 2131886254;
    public static final int stringN0 = 2131886470;
    public static final int stringO = 2131886255;
    public static final int stringO0 = 2131886471;
    public static final int stringP = 2131886256;
    public static final int stringP0 = 2131886472;
    public static final int stringQ = 2131886257;
    public static final int stringQ0 = 2131886473;
    public static final int stringR = 2131886284;
    public static final int stringR0 = 2131886474;
    /**
     * Used as the short label of the flight search launcher shortcut.
     */
    public static final int flightSearchLabel = 2131886286;
    public static final int stringS0 = 2131886475;
    /**
     * Used as the short label of the tracking management launcher shortcut.
     */
    public static final int trackingManagementLabel = 2131886289;
    public static final int stringT0 = 2131886476;
    public static final int stringU = 2131886352;
    public static final int stringU0 = 2131886477;
    public static final int stringV = 2131886354;
    public static final int stringV0 = 2131886478;
    public static final int stringW = 2131886355;
    public static final int stringW0 = 2131886479;
    public static final int stringX = 2131886361;
    public static final int stringX0 = 2131886482;
    public static final int stringY = 2131886362;
    public static final int stringY0 = 2131886483;
    public static final int stringZ = 2131886363;
    public static final int stringZ0 = 2131886484;

    /**
     * Second group; like the first, names do not follow the numeric order of the ids.
     */
    public static final int stringLowerA = 2131886107;
    public static final int stringLowerA0 = 2131886365;
    public static final int stringLowerA1 = 2131886485;
    public static final int stringLowerB = 2131886110;
    public static final int stringLowerB0 = 2131886366;
    public static final int stringLowerB1 = 2131886486;
    public static final int stringLowerC = 2131886112;
    public static final int stringLowerC0 = 2131886367;
    public static final int stringLowerC1 = 2131886487;
    public static final int stringLowerD = 2131886113;
    public static final int stringLowerD0 = 2131886368;
    public static final int stringLowerD1 = 2131886488;
    public static final int stringLowerE = 2131886116;
    public static final int stringLowerE0 = 2131886369;
    public static final int stringLowerE1 = 2131886498;
    public static final int stringLowerF = 2131886117;
    public static final int stringLowerF0 = 2131886370;
    public static final int stringLowerF1 = 2131886499;
    public static final int stringLowerG = 2131886118;
    public static final int stringLowerG0 = 2131886376;
    public static final int stringLowerG1 = 2131886503;
    public static final int stringLowerH = 2131886119;
    public static final int stringLowerH0 = 2131886377;
    public static final int stringLowerI = 2131886126;
    public static final int stringLowerI0 = 2131886378;
    public static final int stringLowerJ = 2131886168;
    public static final int stringLowerJ0 = 2131886380;
    public static final int stringLowerK = 2131886169;
    public static final int stringLowerK0 = 2131886382;
    public static final int stringLowerL = 2131886170;
    public static final int stringLowerL0 = 2131886385;
    public static final int stringLowerM = 2131886171;
    public static final int stringLowerM0 = 2131886387;
    public static final int stringLowerN = 2131886172;
    public static final int stringLowerN0 = 2131886429;
    public static final int stringLowerO = 2131886174;
    public static final int stringLowerO0 = 2131886430;
    public static final int stringLowerP = 2131886182;
    public static final int stringLowerP0 = 2131886431;
    public static final int stringLowerQ = 2131886183;
    public static final int stringLowerQ0 = 2131886432;
    public static final int stringLowerR = 2131886184;
    public static final int stringLowerR0 = 2131886440;
    public static final int stringLowerS = 2131886185;
    public static final int stringLowerS0 = 2131886441;
    public static final int stringLowerT = 2131886186;
    public static final int stringLowerT0 = 2131886447;
    public static final int stringLowerU = 2131886193;
    public static final int stringLowerU0 = 2131886448;
    public static final int stringLowerV = 2131886195;
    public static final int stringLowerV0 = 2131886449;
    public static final int stringLowerW = 2131886197;
    public static final int stringLowerW0 = 2131886450;
    public static final int stringLowerX = 2131886198;
    public static final int stringLowerX0 = 2131886451;
    public static final int stringLowerY = 2131886199;
    public static final int stringLowerY0 = 2131886452;
    public static final int stringLowerZ = 2131886200;
    public static final int stringLowerZ0 = 2131886453;

}
