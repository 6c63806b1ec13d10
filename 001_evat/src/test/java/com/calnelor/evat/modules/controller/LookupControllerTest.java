/*
 * Checks two lookup endpoints through the shared platform base. The organisation list is filtered
 * by whichever fields the request sends, and the tax-mapping list takes several goods tax codes in
 * one comma-separated string. Mapping rows are inserted directly with JdbcTemplate before the
 * request.
 */
package com.calnelor.evat.modules.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.evat.PlatformTestBase;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * 组织（JV）列表与商品税收编码映射查询
 */
class LookupControllerTest extends PlatformTestBase {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void jvListIsFilteredByTheGivenFields() throws Exception {
        // An empty store value does not narrow the match: the tax number alone finds the
        // organisation whose store is 0001.
        JSONObject org = postJson("/org/getJvList", new JSONObject().fluentPut("taxNo", "91440300MA5EXAMPLE").fluentPut("store", ""))
                .getJSONArray("data").getJSONObject(0);
        assertEquals("JV01|1001|示例商贸有限公司|0001", String.join("|", org.getString("jvCode"), org.getString("companyCode"),
                org.getString("taxName"), org.getString("store")));
        // An unknown jvCode yields an empty data array, not an error.
        assertEquals(0, postJson("/org/getJvList", new JSONObject().fluentPut("jvCode", "NO-JV")).getJSONArray("data").size());
    }

    @Test
    void taxMappingListTakesCommaSeparatedCodes() throws Exception {
        // Three codes are seeded; the request then asks for MAP-1, MAP-3 and MAP-X, which was
        // never inserted.
        jdbcTemplate.update("insert into t_invoice_tax_mapping (goods_tax_no, invoice_type) values ('MAP-1', '08'), ('MAP-2', '09'), ('MAP-3', '10')");
        JSONArray list = JSON.parseArray(mockMvc.perform(MockMvcRequestBuilders.post("/invoiceTaxMapping/list").contentType(MediaType.APPLICATION_JSON)
                .content("{\"goodsTaxNo\":\"MAP-1,MAP-3,MAP-X\"}")).andReturn().getResponse().getContentAsString());
        // Only matching codes come back, MAP-1 then MAP-3; the absent MAP-X is left out without an
        // error.
        assertEquals("MAP-1:08,MAP-3:10", list.getJSONObject(0).getString("goodsTaxNo") + ":" + list.getJSONObject(0).getString("invoiceType")
                + "," + list.getJSONObject(1).getString("goodsTaxNo") + ":" + list.getJSONObject(1).getString("invoiceType"));
        // Without goodsTaxNo the endpoint returns a bare empty JSON array, not a wrapped result.
        assertEquals("[]", mockMvc.perform(MockMvcRequestBuilders.post("/invoiceTaxMapping/list").contentType(MediaType.APPLICATION_JSON)
                .content("{}")).andReturn().getResponse().getContentAsString());
    }
}
