package com.melvaren.lib.modcore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.melvaren.lib.modcore.model.Bom;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.ProductCondition;
import com.melvaren.lib.modcore.model.ProductItem;

import org.junit.Test;

public class ProductServiceTest extends BookFixture {

    @Test
    public void productWithSkusIsFoundWithItsValuesAndDuplicateRefused() {
        addCola();
        Cuisine[] found = sm.getProductService().queryCuisine3(true, true, new ProductCondition());
        assertEquals(1, found.length);
        assertEquals("可乐", found[0].name);
        assertEquals(2, found[0].productItems.length);
        assertEquals("1L", sm.getSkuService().getSkuDetail(item(1).goodsSkuUUID).getSkuValues()[0].getSkuValue());
        assertNotEquals(0, sm.getProductService().addCuisine2(cola));
        assertEquals(1, sm.getProductService().queryCuisine3(true, true, new ProductCondition()).length);
    }

    @Test
    public void bomKeepsMaterialsAndCountsAndIsReplacedOnUpdate() {
        addCola();
        ProductService ps = sm.getProductService();
        Bom bom = new Bom();
        bom.goodsItemID = (int) item(1).itemId;
        bom.materialIDs = new long[]{item(0).itemId};
        bom.materialCounts = new double[]{2};
        assertEquals(0, ps.addOrUpdateBom2(new Bom[]{bom}));
        bom.materialCounts = new double[]{3};
        assertEquals(0, ps.addOrUpdateBom2(new Bom[]{bom}));

        Bom[] read = ps.queryBom2(new long[]{item(1).itemId});
        assertEquals(1, read.length);
        assertEquals(cola.uuid, read[0].productUUID);
        assertArrayEquals(new long[]{item(0).itemId}, read[0].materialIDs);
        assertArrayEquals(new double[]{3}, read[0].materialCounts, 1e-9);
        assertEquals(item(0).goodsSkuUUID, read[0].materials[0].goodsSkuUUID);
        assertEquals(0, ps.queryBom2(new long[]{item(0).itemId}).length);

        bom.materialIDs = new long[]{999};
        assertNotEquals(0, ps.addOrUpdateBom2(new Bom[]{bom}));
        assertEquals(3, ps.queryBom2(new long[]{item(1).itemId})[0].materialCounts[0], 1e-9);
    }

    @Test
    public void takeoutBoxFeeAndPlatformBindIdsAreKept() {
        Cuisine c = new Cuisine();
        c.name = "盖饭";
        c.takeout.setBindID(1, "dish-1");
        c.takeout.boxPrice = 2;
        ProductItem i = new ProductItem();
        i.goodsSkuUUID = ServiceManager.generateUUID();
        i.takeout.setBindID(2, "sku-2");
        i.takeout.setStatus(2, 1);
        i.takeout.boxNum = 3;
        c.productItems = new ProductItem[]{i};
        assertEquals(0, sm.getProductService().addCuisine2(c));

        Cuisine read = sm.getProductService().queryCuisine2(c.uuid);
        assertEquals(4, read.takeout.bindIDs.length);
        assertEquals("dish-1", read.takeout.getBindID(1));
        assertEquals(2, read.takeout.boxPrice, 1e-9);
        ProductItem ri = read.productItems[0];
        assertEquals("sku-2", ri.takeout.getBindID(2));
        assertEquals(1, ri.takeout.getStatus(2));
        assertEquals(3, ri.takeout.boxNum);
    }
}
