package com.ralvavan.dp.annotations.dynamodb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.IAnnotationsEntities;
import com.ralvavan.utils.dao.IRepository;
import com.ralvavan.utils.dao.ObjectCriteria;
import com.ralvavan.utils.dao.QueryCondition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An annotation sent by one reader session to the distant DynamoDB store is fetched back by another. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamoDBSynchronizationServiceFactoryTest {

    @Test
    public void annotationSentIsFetchedBackByIssueAndModificationDate() {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, Object> settings = new HashMap<>();
        settings.put("AWSAccountID", "123456789012");
        settings.put("cognitoPoolID", "eu-west-1:0000-pool");
        settings.put("cognitoRoleAuth", "arn:aws:iam::123456789012:role/auth");
        settings.put("cognitoRoleUnauth", "arn:aws:iam::123456789012:role/unauth");

        IRepository<IAnnotation> sender = new DynamoDBSynchronizationServiceFactory()
                .createDistantAnnotationsEntities(context, settings).getAnnotationRepository();
        IAnnotation note = sender.create();
        note.setUserId("ann");
        note.setIssueId("issue-7");
        note.setId("a1");
        note.setText("underlined");
        note.setModificationDate(2000L);
        sender.save(note);
        IAnnotation old = sender.create();
        old.setUserId("ann");
        old.setIssueId("issue-7");
        old.setId("a0");
        old.setModificationDate(1000L);
        sender.save(old);

        IAnnotationsEntities receiver = new DynamoDBSynchronizationServiceFactory().createDistantAnnotationsEntities(context, settings);
        List<IAnnotation> all = receiver.getAnnotationRepository().find(criteria(new QueryCondition("parent", "EQ", "ann#issue-7")));
        assertEquals(2, all.size());

        List<IAnnotation> recent = receiver.getAnnotationRepository().find(criteria(
                new QueryCondition("parent", "EQ", "ann#issue-7"), new QueryCondition("modification_date", "GT", 1500L)));
        assertEquals(1, recent.size());
        assertEquals("a1", recent.get(0).getId());
        assertEquals("underlined", recent.get(0).getText());
        assertEquals("issue-7", recent.get(0).getIssueId());

        receiver.getAnnotationRepository().delete(recent.get(0));
        assertTrue(sender.find(criteria(new QueryCondition("parent", "EQ", "ann#issue-7"), new QueryCondition("id", "EQ", "a1"))).isEmpty());
    }

    private static ObjectCriteria criteria(QueryCondition... conditions) {
        ObjectCriteria criteria = new ObjectCriteria();
        for (QueryCondition c : conditions) criteria.add(c);
        return criteria;
    }
}
