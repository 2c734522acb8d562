package com.ralvavan.dp.connection;

import static org.junit.Assert.assertEquals;

import com.ralvavan.dp.connection.listener.category.ItemsForCategoryListener;
import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.service.error.ConnectionError.ConnectionErrorType;

import org.junit.Test;

import java.util.List;
import java.util.function.Consumer;

public class CatalogueJobsTest extends KioskServerTestBase {

    @Test
    public void categoryContentIsPaged() {
        List<IssueInfo> issues = call(done -> helper.getItemsForCategoryWithId("cat-news", null, 0, 2, true,
                ConnectionGlobals.IssueAvailability.All, ConnectionGlobals.CategoryItemsType.ALL, issuesOnly(done)));
        assertEquals(2, issues.size());
    }

    @Test
    public void titlesHonourTheLimit() {
        List<TitleInfo> titles = call(done -> helper.getAllTitles(false, 0, 1, (list, error) -> done.accept(list)));
        assertEquals(1, titles.size());
    }

    @Test
    public void issuesOfATitleHonourTheLimit() {
        List<IssueInfo> issues = call(done -> helper.getIssuesForTitle("title-news", null, ConnectionGlobals.IssueAvailability.All,
                null, (contextId, list, error) -> done.accept(list), 0, 2));
        assertEquals(2, issues.size());
        assertEquals("issue-3", issues.get(0).getId());
    }

    @Test
    public void downloadInfoOfAnUnpaidIssueIsRefused() {
        ConnectionError error = call(done -> helper.getIssueAndSource("issue-2", null, null, null, null,
                (issue, sourceInfo, e) -> done.accept(e)));
        assertEquals(ConnectionErrorType.IssueNotAcquiredError, error.getType());
    }

    private static ItemsForCategoryListener issuesOnly(Consumer<List<IssueInfo>> done) {
        return new ItemsForCategoryListener() {
            @Override
            public void onIssuesForCategoryFinished(List<IssueInfo> issues, List<CategoryInfo> subcategories, int total, ConnectionError error) {
                done.accept(issues);
            }

            @Override
            public void onTitlesForCategoryFinished(List<TitleInfo> titles, List<CategoryInfo> subcategories, int total, ConnectionError error) {
                done.accept(null);
            }

            @Override
            public void onSubcategoriesForCategoryFinished(List<CategoryInfo> subcategories, int total, ConnectionError error) {
                done.accept(null);
            }

            @Override
            public void onNoItems(int currentPage, ConnectionError error) {
                done.accept(null);
            }

            @Override
            public void onError(int currentPage, ConnectionError error) {
                done.accept(null);
            }
        };
    }
}
