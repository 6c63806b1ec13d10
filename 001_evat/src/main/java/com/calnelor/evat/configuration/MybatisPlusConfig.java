/*
 * Registers MyBatis-Plus mappers from the mapper package, enables annotation-driven transactions
 * and provides one interceptor bean that adds SQL Server paging to queries. Mapper calls that pass
 * a page object get their SQL rewritten by this interceptor.
 */
package com.calnelor.evat.configuration;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@EnableTransactionManagement
@Configuration
@MapperScan("com.calnelor.evat.modules.mapper")
public class MybatisPlusConfig {

  /**
   * 分页插件（SQL Server 2005 方言，不限制单页条数）
   */
  @Bean
  public MybatisPlusInterceptor mybatisPlusInterceptor() {
    MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
    // The dialect chosen here decides how the page clause is written into the generated SQL, so it
    // must match the target database.
    PaginationInnerInterceptor paginationInterceptor = new PaginationInnerInterceptor(
        DbType.SQL_SERVER2005);
    // A negative value is passed, so a large requested page size is used as given instead of being
    // cut down.
    paginationInterceptor.setMaxLimit(-1L);
    interceptor.addInnerInterceptor(paginationInterceptor);
    return interceptor;
  }

}
