-- H2 (MODE=MSSQLServer) 表结构，启动时执行，可重复执行

-- 组织
CREATE TABLE IF NOT EXISTS t_ac_org (
  id BIGINT IDENTITY(1,1) PRIMARY KEY,
  org_code VARCHAR(50),
  org_name VARCHAR(200),
  taxno VARCHAR(50),
  org_type VARCHAR(10),
  company_code VARCHAR(50),
  jv_code VARCHAR(50),
  store VARCHAR(50)
);

-- 查验发票
CREATE TABLE IF NOT EXISTS t_dx_record_invoice (
  id BIGINT IDENTITY(1,1) PRIMARY KEY,
  uuid VARCHAR(100),
  invoice_code VARCHAR(20),
  invoice_no VARCHAR(20),
  invoice_type VARCHAR(10),
  invoice_date DATETIME,
  invoice_amount DECIMAL(18,2),
  dk_invoiceamount DECIMAL(18,2),
  tax_amount DECIMAL(18,2),
  total_amount DECIMAL(18,2),
  tax_rate DECIMAL(10,2),
  gf_name VARCHAR(200),
  gf_tax_no VARCHAR(50),
  gf_address_and_phone VARCHAR(500),
  gf_bank_and_no VARCHAR(500),
  xf_name VARCHAR(200),
  xf_tax_no VARCHAR(50),
  xf_address_and_phone VARCHAR(500),
  xf_bank_and_no VARCHAR(500),
  check_code VARCHAR(50),
  machinecode VARCHAR(50),
  goods_list_flag VARCHAR(10),
  invoice_status VARCHAR(10),
  remark VARCHAR(1000),
  detail_yesorno VARCHAR(10),
  special_flag VARCHAR(10),
  source_system VARCHAR(10),
  auth_status VARCHAR(10),
  rzh_date DATETIME,
  rzh_belong_date VARCHAR(10),
  company_code VARCHAR(50),
  jvcode VARCHAR(50),
  flow_type VARCHAR(10),
  cost_dept_id VARCHAR(50),
  qs_date DATETIME,
  venderid VARCHAR(50),
  vendername VARCHAR(200),
  tax_code VARCHAR(50),
  certificate_no VARCHAR(50),
  exchange_status VARCHAR(10),
  create_date DATETIME,
  last_update_date DATETIME
);

-- 查验发票明细
CREATE TABLE IF NOT EXISTS t_dx_record_invoice_detail (
  id BIGINT IDENTITY(1,1) PRIMARY KEY,
  uuid VARCHAR(100),
  invoice_code VARCHAR(20),
  invoice_no VARCHAR(20),
  detail_no VARCHAR(10),
  goods_name VARCHAR(500),
  model VARCHAR(200),
  unit VARCHAR(50),
  num VARCHAR(50),
  unit_price VARCHAR(50),
  detail_amount VARCHAR(50),
  tax_rate VARCHAR(20),
  tax_amount VARCHAR(50),
  goods_tax_no VARCHAR(50)
);

-- 发票字段映射（特殊行业商品税收编码）
CREATE TABLE IF NOT EXISTS t_invoice_tax_mapping (
  id BIGINT IDENTITY(1,1) PRIMARY KEY,
  goods_tax_no VARCHAR(50),
  invoice_type VARCHAR(10)
);

-- 系统附件
CREATE TABLE IF NOT EXISTS t_xf_invoice_file (
  id BIGINT IDENTITY(1,1) PRIMARY KEY,
  business_id VARCHAR(100),
  business_type VARCHAR(20),
  file_type VARCHAR(20),
  vender_id VARCHAR(50),
  invoice_code VARCHAR(20),
  invoice_no VARCHAR(20),
  paper_drew_date VARCHAR(20),
  file_name VARCHAR(200),
  file_suffix VARCHAR(20),
  path VARCHAR(500),
  storage INT,
  ext1 VARCHAR(500),
  status INT,
  type INT,
  create_user VARCHAR(50),
  update_user VARCHAR(50),
  create_time DATETIME,
  update_time DATETIME
);

-- 申报表（海关支付凭证）
CREATE TABLE IF NOT EXISTS t_dx_customs (
  id BIGINT IDENTITY(1,1) PRIMARY KEY,
  customs_no VARCHAR(50),
  company_tax_no VARCHAR(50),
  company_name VARCHAR(200),
  paper_drew_date VARCHAR(20),
  tax_amount DECIMAL(18,2),
  effective_tax_amount DECIMAL(18,2),
  is_check VARCHAR(10),
  tax_period VARCHAR(10),
  check_time VARCHAR(30),
  un_check_time VARCHAR(30),
  sign_time VARCHAR(30),
  check_purpose VARCHAR(10),
  auth_remark VARCHAR(500),
  manage_status VARCHAR(10),
  user_name VARCHAR(50),
  abnormal_info VARCHAR(500),
  source_type VARCHAR(10),
  account_status VARCHAR(10),
  push_bms_status VARCHAR(10),
  bill_status VARCHAR(10),
  create_time DATETIME,
  update_time DATETIME
);

-- 海关税款缴付任务
CREATE TABLE IF NOT EXISTS t_dx_customs_task (
  id BIGINT IDENTITY(1,1) PRIMARY KEY,
  customs_id BIGINT,
  customs_no VARCHAR(50),
  buyer_tax_no VARCHAR(50),
  effective_tax_amount VARCHAR(50),
  date_issued VARCHAR(20),
  auth_use VARCHAR(10),
  tax_period VARCHAR(10),
  status VARCHAR(10),
  num INT DEFAULT 0,
  task_id VARCHAR(100),
  send_msg VARCHAR(4000),
  result_msg VARCHAR(4000),
  create_time DATETIME,
  update_time DATETIME
);

-- 海关缴款书认证操作日志
CREATE TABLE IF NOT EXISTS t_dx_customs_log (
  id BIGINT IDENTITY(1,1) PRIMARY KEY,
  customs_id BIGINT,
  customs_no VARCHAR(50),
  type VARCHAR(10),
  check_time DATETIME,
  task_id VARCHAR(100),
  result_status VARCHAR(10),
  result_msg VARCHAR(4000),
  check_result_time VARCHAR(30),
  user_id VARCHAR(50),
  user_name VARCHAR(50),
  create_time DATETIME
);

-- 海关查验通知记录
CREATE TABLE IF NOT EXISTS t_dx_customs_summons (
  id BIGINT IDENTITY(1,1) PRIMARY KEY,
  invoice_no VARCHAR(50),
  is_check INT
);

-- NGS进项认证发票汇总
CREATE TABLE IF NOT EXISTS t_dx_ngs_input_invoice (
  id BIGINT IDENTITY(1,1) PRIMARY KEY,
  tax_period VARCHAR(10),
  gf_tax_no VARCHAR(50),
  company_code VARCHAR(50),
  jv_code VARCHAR(50),
  invoice_code VARCHAR(20),
  invoice_no VARCHAR(20),
  new_invoice_no VARCHAR(20),
  invoice_type VARCHAR(10),
  paper_drew_date VARCHAR(10),
  scan_time DATETIME,
  scan_user VARCHAR(50),
  venderid VARCHAR(50),
  vendername VARCHAR(200),
  cost_center VARCHAR(50),
  tax_code VARCHAR(200),
  tax_rate DECIMAL(10,2),
  tax_amount DECIMAL(18,2),
  amount_with_tax DECIMAL(18,2),
  amount_without_tax DECIMAL(18,2),
  voucher_no VARCHAR(50),
  remark VARCHAR(1000),
  invoice_age VARCHAR(10),
  business_type VARCHAR(100),
  is_immovables VARCHAR(10),
  large_category VARCHAR(10),
  uuid VARCHAR(100),
  create_time DATETIME,
  update_time DATETIME
);

-- NGS汇总锁
CREATE TABLE IF NOT EXISTS t_dx_ngs_lock (
  id BIGINT IDENTITY(1,1) PRIMARY KEY,
  operation_type VARCHAR(20),
  is_lock INT,
  create_time DATETIME,
  update_time DATETIME
);

-- 税码字典：HOST_TAX_RATE 键为 发票类型_税率，NONE_BUS_TAX_RATE 键为 业务类型_税率
CREATE TABLE IF NOT EXISTS t_dx_tax_code_dict (
  id BIGINT IDENTITY(1,1) PRIMARY KEY,
  dict_type VARCHAR(30),
  dict_value VARCHAR(50),
  dict_label VARCHAR(50)
);

-- 发票费用明细（费用类型及税码）
CREATE TABLE IF NOT EXISTS t_dx_invoice_cost (
  id BIGINT IDENTITY(1,1) PRIMARY KEY,
  uuid VARCHAR(100),
  cost_type VARCHAR(50),
  cost_type_name VARCHAR(100),
  tax_code VARCHAR(50)
);

-- 费用部门对应JV
CREATE TABLE IF NOT EXISTS t_dx_cost_dept_jv (
  id BIGINT IDENTITY(1,1) PRIMARY KEY,
  cost_dept_id VARCHAR(50),
  jv_code VARCHAR(50)
);

-- 换票记录
CREATE TABLE IF NOT EXISTS t_dx_invoice_exchange (
  id BIGINT IDENTITY(1,1) PRIMARY KEY,
  invoice_code VARCHAR(20),
  invoice_no VARCHAR(20),
  new_invoice_no VARCHAR(20)
);

-- 非商品发票上传明细
CREATE TABLE IF NOT EXISTS t_xf_none_business_upload_detail (
  id BIGINT IDENTITY(1,1) PRIMARY KEY,
  invoice_code VARCHAR(20),
  invoice_no VARCHAR(20),
  tax_rate VARCHAR(20),
  bussiness_type VARCHAR(50)
);

-- 示例组织
INSERT INTO t_ac_org (org_code, org_name, taxno, org_type, company_code, jv_code, store)
SELECT 'ORG001', '示例商贸有限公司', '91440300MA5EXAMPLE', '1', '1001', 'JV01', '0001'
WHERE NOT EXISTS (SELECT 1 FROM t_ac_org WHERE org_code = 'ORG001');

-- 特殊行业商品税收编码示例：建筑服务（备注栏不能为空）
INSERT INTO t_invoice_tax_mapping (goods_tax_no, invoice_type)
SELECT '3050200000000000000', '03'
WHERE NOT EXISTS (SELECT 1 FROM t_invoice_tax_mapping WHERE goods_tax_no = '3050200000000000000');
