-- res/raw/financialdata: the reference database. DataBaseService.WriteToOrgInfo copies it to
-- /data/data/com.allemex.P/databases/financialdata and ws.DatabaseHelper opens it as version 1.
-- Column names are spelled as the models read them back ("select *" keeps the declared case):
-- MOrg/MFundCompany/MTrustCompany, MCity, MBank, MBranch, MFund, MProduct, MTrustPEInfo.
-- Build: sqlite3 financialdata < financialdata.sql
PRAGMA user_version = 1;
BEGIN TRANSACTION;

-- Organisations by industry: 1 bank (BankCache, product BankCode), 2 insurance, 3 securities,
-- 4 fund company (FundCompanyCache; FundCache compares FundCompanyCode as a number),
-- 5 trust company or private-fund manager (SelectTrustCompanyActivity, TrustCache OrgCode),
-- 50 third party (OrgSelect).
-- Rows are read in insert order ("order by 'index'" sorts by a constant); index orders hot lists.
CREATE TABLE Orgs (
    bankCode TEXT,
    bankName TEXT,
    pinyin   TEXT,
    industry INTEGER,
    "index"  INTEGER
);
INSERT INTO Orgs (bankCode, bankName, pinyin, industry, "index") VALUES
    ('ICBC',    '中国工商银行',     'ZGGSYH',   1, 1),
    ('ABC',     '中国农业银行',     'ZGNYYH',   1, 2),
    ('BOC',     '中国银行',         'ZGYH',     1, 3),
    ('CCB',     '中国建设银行',     'ZGJSYH',   1, 4),
    ('BCM',     '交通银行',         'JTYH',     1, 5),
    ('CMB',     '招商银行',         'ZSYH',     1, 6),
    ('CITIC',   '中信银行',         'ZXYH',     1, 7),
    ('CMBC',    '中国民生银行',     'ZGMSYH',   1, 8),
    ('CIB',     '兴业银行',         'XYYH',     1, 9),
    ('SPDB',    '上海浦东发展银行', 'SHPDFZYH', 1, 10),
    ('CEB',     '中国光大银行',     'ZGGDYH',   1, 11),
    ('PSBC',    '中国邮政储蓄银行', 'ZGYZCXYH', 1, 12),
    ('CLIC',    '中国人寿保险',     'ZGRSBX',   2, 1),
    ('PINGAN',  '中国平安保险',     'ZGPABX',   2, 2),
    ('CPIC',    '中国太平洋保险',   'ZGTPYBX',  2, 3),
    ('NCI',     '新华人寿保险',     'XHRSBX',   2, 4),
    ('TAIKANG', '泰康人寿保险',     'TKRSBX',   2, 5),
    ('CITICS',  '中信证券',         'ZXZQ',     3, 1),
    ('GTJA',    '国泰君安证券',     'GTJAZQ',   3, 2),
    ('HTSC',    '华泰证券',         'HTZQ',     3, 3),
    ('HAITONG', '海通证券',         'HTZQ',     3, 4),
    ('CMS',     '招商证券',         'ZSZQ',     3, 5),
    ('80000222', '华夏基金',        'HXJJ',     4, 1),
    ('80000229', '易方达基金',      'YFDJJ',    4, 2),
    ('1003',    '南方基金',         'NFJJ',     4, 3),
    ('1004',    '嘉实基金',         'JSJJ',     4, 4),
    ('1005',    '广发基金',         'GFJJ',     4, 5),
    ('1006',    '博时基金',         'BSJJ',     4, 6),
    ('80000223', '天弘基金',        'THJJ',     4, 7),
    ('T001',    '中信信托',         'ZXXT',     5, 1),
    ('PAXT',    '平安信托',         'PAXT',     5, 2),
    ('ZRXT',    '中融国际信托',     'ZRGJXT',   5, 3),
    ('T004',    '华润深国投信托',   'HRSGTXT',  5, 4),
    ('WMXT',    '外贸信托',         'WMXT',     5, 5),
    ('T006',    '重庆国际信托',     'CQGJXT',   5, 6),
    ('CYTZ',    '重阳投资',         'CYTZ',     5, 7),
    ('DSQ',     '淡水泉投资',       'DSQTZ',    5, 8),
    ('ZQTZ',    '朱雀投资',         'ZQTZ',     5, 9),
    ('W001',    '诺亚财富',         'NYCF',    50, 1),
    ('W002',    '好买财富',         'HMCF',    50, 2),
    ('W003',    '宜信财富',         'YXCF',    50, 3);

-- Cities (CityCache; RegistCitySelectActivity lists the first 28 by [index] and searches city
-- and pinyin). Codes are the 6-digit area codes the code uses ("110100").
CREATE TABLE Citys (
    code     TEXT,
    province TEXT,
    city     TEXT,
    pinyin   TEXT,
    "index"  INTEGER
);
INSERT INTO Citys (code, province, city, pinyin, "index") VALUES
    ('110100', '北京', '北京市', 'BEIJING',   1),
    ('310100', '上海', '上海市', 'SHANGHAI',  2),
    ('440100', '广东', '广州市', 'GUANGZHOU', 3),
    ('440300', '广东', '深圳市', 'SHENZHEN',  4),
    ('120100', '天津', '天津市', 'TIANJIN',   5),
    ('500100', '重庆', '重庆市', 'CHONGQING', 6),
    ('330100', '浙江', '杭州市', 'HANGZHOU',  7),
    ('320100', '江苏', '南京市', 'NANJING',   8),
    ('510100', '四川', '成都市', 'CHENGDU',   9),
    ('420100', '湖北', '武汉市', 'WUHAN',    10),
    ('610100', '陕西', '西安市', 'XIAN',     11),
    ('370200', '山东', '青岛市', 'QINGDAO',  12);

-- Banks for the registration city/bank picker (RegistCitySelectActivity type 2): same banks as
-- Orgs industry 1.
CREATE TABLE Banks (
    bankCode TEXT,
    bankName TEXT,
    pinyin   TEXT,
    "index"  INTEGER
);
INSERT INTO Banks (bankCode, bankName, pinyin, "index")
    SELECT bankCode, bankName, pinyin, "index" FROM Orgs WHERE industry = 1;

-- Bank branches (BranchCache: regionCode like city, ownBankCode like bank; GetById by numeric
-- branchCode). bankCode/bankName/pinyin are the branch's own.
CREATE TABLE Branchs (
    branchCode  TEXT,
    bankCode    TEXT,
    bankName    TEXT,
    pinyin      TEXT,
    regionCode  TEXT,
    ownBankCode TEXT
);
INSERT INTO Branchs (branchCode, bankCode, bankName, pinyin, regionCode, ownBankCode) VALUES
    ('1001', '1001', '中国工商银行北京分行营业部', 'ZGGSYHBJFHYYB', '110100', 'ICBC'),
    ('1002', '1002', '中国工商银行上海市分行营业部', 'ZGGSYHSHSFHYYB', '310100', 'ICBC'),
    ('1003', '1003', '中国建设银行北京市分行营业部', 'ZGJSYHBJSFHYYB', '110100', 'CCB'),
    ('1004', '1004', '中国银行北京市分行营业部', 'ZGYHBJSFHYYB', '110100', 'BOC'),
    ('1005', '1005', '中国银行上海市分行营业部', 'ZGYHSHSFHYYB', '310100', 'BOC'),
    ('1006', '1006', '招商银行北京分行营业部', 'ZSYHBJFHYYB', '110100', 'CMB'),
    ('1007', '1007', '招商银行深圳分行营业部', 'ZSYHSZFHYYB', '440300', 'CMB'),
    ('1008', '1008', '交通银行北京市分行营业部', 'JTYHBJSFHYYB', '110100', 'BCM');

-- Version of the data last loaded from the service, one row per kind ('Fund', 'privateTrust',
-- 'Product'); FundCache, TrustCache and ProductCache read the column back as "versionDate".
CREATE TABLE versionTable (
    tableName   TEXT,
    versionDate TEXT
);

-- Funds (DataBaseService.UpdateFund/InsertFund, FundCache; max(VersionDate) in GetVersionDate).
CREATE TABLE Fund (
    FundCode            TEXT,
    FundName            TEXT,
    FundType            INTEGER,
    OneMonthlYield      NUMERIC,
    ThreeMonthlYield    NUMERIC,
    SixMonthYield       NUMERIC,
    UnitNetValue        NUMERIC,
    AccumulatedNetValue NUMERIC,
    FundSize            NUMERIC,
    FundCompanyCode     TEXT,
    InvestmentStyle     TEXT,
    Attention           TEXT,
    AttentionPercentage NUMERIC,
    PurchaseState       INTEGER,
    VersionDate         TEXT
);
CREATE INDEX Fund_FundCode ON Fund (FundCode);

-- Bank products (DataBaseService.UpdateProduct/InsertProduct/DeleteProduct, ProductCache).
-- Dates are yyyy-MM-dd, the form MProduct.InitDB parses.
CREATE TABLE product (
    ProductCode           TEXT,
    ProductName           TEXT,
    ProductType           TEXT,
    ExpectedIncome        NUMERIC,
    DelegateAmount        NUMERIC,
    Currency              TEXT,
    InvestmentHorizon     TEXT,
    InvestmentHorizonUnit TEXT,
    InvestmentHorizonDay  NUMERIC,
    EndSaleDate           TEXT,
    EndDate               TEXT,
    StartCalDate          TEXT,
    StartSaleDate         TEXT,
    BankCode              TEXT,
    ProfitType            TEXT,
    BreakEvenProportion   NUMERIC,
    RiskTypeName          TEXT,
    PdtCode               TEXT,
    IssAreaRelCodes       TEXT,
    CreateDate            TEXT,
    Attention             TEXT,
    AttentionPercentage   NUMERIC
);
CREATE INDEX product_ProductCode ON product (ProductCode);

-- Private-equity and trust products (DataBaseService.SavePrivateTrust/DeletePrivateTrust,
-- TrustCache). Both tables must keep the same columns in the same order: TrustCache unions
-- "select *" of the two.
CREATE TABLE privateproduct (
    TrustName       TEXT,
    BankName        TEXT,
    PinYin          TEXT,
    InnerCode       TEXT,
    IsPe            TEXT,
    IsStru          TEXT,
    TrustPeri       TEXT,
    TrustPeriUnit   TEXT,
    TrustPeriDay    NUMERIC,
    TrustType       TEXT,
    UntNet          NUMERIC,
    OrgCode         TEXT,
    MonthGrFac      NUMERIC,
    Month3GrFac     NUMERIC,
    HalfAnnuGrFac   NUMERIC,
    AnnuGrFac       NUMERIC,
    MinCap          NUMERIC,
    YldDisRate      NUMERIC,
    InvFld          TEXT,
    ExpectAmountMin NUMERIC,
    ExpectAmountMax NUMERIC,
    VersionDate     TEXT
);
CREATE TABLE trustproduct (
    TrustName       TEXT,
    BankName        TEXT,
    PinYin          TEXT,
    InnerCode       TEXT,
    IsPe            TEXT,
    IsStru          TEXT,
    TrustPeri       TEXT,
    TrustPeriUnit   TEXT,
    TrustPeriDay    NUMERIC,
    TrustType       TEXT,
    UntNet          NUMERIC,
    OrgCode         TEXT,
    MonthGrFac      NUMERIC,
    Month3GrFac     NUMERIC,
    HalfAnnuGrFac   NUMERIC,
    AnnuGrFac       NUMERIC,
    MinCap          NUMERIC,
    YldDisRate      NUMERIC,
    InvFld          TEXT,
    ExpectAmountMin NUMERIC,
    ExpectAmountMax NUMERIC,
    VersionDate     TEXT
);

COMMIT;
