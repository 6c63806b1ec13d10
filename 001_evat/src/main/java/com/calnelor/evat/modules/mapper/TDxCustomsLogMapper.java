/*
 * Adds a filtered, optionally paged query for t_dx_customs_log to the inherited MyBatis-Plus CRUD
 * methods.
 */
package com.calnelor.evat.modules.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.evat.common.domain.customs.CustomsLogRequest;
import com.calnelor.evat.domain.TDxCustomsLogEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface TDxCustomsLogMapper extends BaseMapper<TDxCustomsLogEntity> {

    /**
     * "id is not null" starts the WHERE clause so each optional "and" filter can be appended
     * safely. A filter is skipped when its field is null or an empty string (&apos; is a quote
     * inside the XML attribute). Ordering by create_time desc and OFFSET/FETCH paging apply only
     * when both offset and next are set: offset 20 with next 10 returns rows 21 to 30. Without
     * them, rows come back unordered and unpaged.
     */
    @Select("<script>" + "select *  from t_dx_customs_log WHERE id is not null" +
    "<if test='param.customsId != null and param.customsId != &apos;&apos;'> and customs_id = #{param.customsId}</if>" +
    "<if test='param.customsNo != null and param.customsNo != &apos;&apos;'> and customs_no = #{param.customsNo}</if>" +
    "<if test='param.type != null and param.type != &apos;&apos;'> and type = #{param.type}</if>" +
    "<if test='param.checkTime != null and param.checkTime != &apos;&apos;'> and check_time = #{param.checkTime}</if>" +
    "<if test='param.userId != null and param.userId != &apos;&apos;'> and user_id = #{param.userId}</if>" +
    "<if test='param.offset != null and param.next !=null'> ORDER by create_time desc offset #{param.offset} rows fetch next #{param.next} rows only</if>" +
    "</script>")
    List<TDxCustomsLogEntity> selectListCustoms(@Param("param") CustomsLogRequest request);

}
